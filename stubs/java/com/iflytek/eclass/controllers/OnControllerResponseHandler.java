// Stand-in for the iFlytek EClass module's reply callback (outside module, not served).
package com.iflytek.eclass.controllers;

import com.iflytek.eclass.common.MessageModel;

public interface OnControllerResponseHandler {

    void onSuccess(MessageModel msg, Object object);

    void onFailure(MessageModel msg);
}
