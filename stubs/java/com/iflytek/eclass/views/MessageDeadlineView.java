// Stand-in for the iFlytek EClass module's MessageDeadlineView screen (outside module, not served): an empty Activity.
package com.iflytek.eclass.views;

import android.app.Activity;

public class MessageDeadlineView extends Activity {
}
