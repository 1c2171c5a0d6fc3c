// Stand-in for the iFlytek EClass module's message settings request (outside service, not served): always fails.
package com.iflytek.message;

import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;

public class StuSetMode {

    /** The EClass server is not reachable from this build, so the handler gets its failure call. */
    public void getStuMessageSet(OnControllerResponseHandler handler) {
        handler.onFailure(new MessageModel());
    }
}
