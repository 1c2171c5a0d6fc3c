// Stand-in for the iFlytek JXT home screen (outside module, not served): an empty FragmentActivity.
package com.iflytek;

import android.support.v4.app.FragmentActivity;

public class JXTMain extends FragmentActivity {
}
