// Stand-in for the iFlytek EClass module's MessageHomeworkView screen (outside module, not served): an empty Activity.
package com.iflytek.eclass.views;

import android.app.Activity;

public class MessageHomeworkView extends Activity {
}
