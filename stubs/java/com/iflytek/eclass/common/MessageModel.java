// Stand-in for the iFlytek EClass module's reply message (outside module, not served): carries nothing here.
package com.iflytek.eclass.common;

public class MessageModel {
}
