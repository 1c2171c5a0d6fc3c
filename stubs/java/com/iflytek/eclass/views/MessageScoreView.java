// Stand-in for the iFlytek EClass module's MessageScoreView screen (outside module, not served): an empty Activity.
package com.iflytek.eclass.views;

import android.app.Activity;

public class MessageScoreView extends Activity {
}
