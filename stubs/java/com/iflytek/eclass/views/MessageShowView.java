// Stand-in for the iFlytek EClass module's MessageShowView screen (outside module, not served): an empty Activity.
package com.iflytek.eclass.views;

import android.app.Activity;

public class MessageShowView extends Activity {
}
