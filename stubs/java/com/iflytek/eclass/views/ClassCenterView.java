// Stand-in for the iFlytek EClass module's ClassCenterView screen (outside module, not served): an empty Activity.
package com.iflytek.eclass.views;

import android.app.Activity;

public class ClassCenterView extends Activity {
}
