// Stand-in for the iFlytek EClass module's URL settings (outside module, not served): the host of its REST API.
package com.iflytek.eclass.common;

public class UrlConfig {

    /** Host of the EClass REST API, the one the app's own iFlytek calls name (rest.changyan.com/api). */
    public static String AppBaseHost = "rest.changyan.com";
}
