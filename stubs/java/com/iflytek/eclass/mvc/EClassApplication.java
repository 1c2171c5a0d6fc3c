// Stand-in for the iFlytek EClass module's Application base class (outside module, not served): a plain Application.
package com.iflytek.eclass.mvc;

import android.app.Application;

public class EClassApplication extends Application {

    public EClassApplication getApplication() {
        return this;
    }

    /** The EClass module keeps no account of its own in this build: nothing to clear. */
    public void clearJXTCurrentAccout() {
    }
}
