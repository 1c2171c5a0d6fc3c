// Stand-in for the iFlytek EClass module's login controller (outside module, not served): takes the login data and keeps nothing.
package com.iflytek.eclass.controllers;

import android.content.Context;

import cn.com.belterix.clover.bean.AuthTokenBean;
import cn.com.belterix.clover.manager.dto.ContactDTO;

public class LoginController {

    public LoginController(Context context) {
    }

    /** The EClass module is not part of this build: there is no module state to fill. */
    public void initEClassDatas(ContactDTO contact, AuthTokenBean authToken, String username, String password) {
    }
}
