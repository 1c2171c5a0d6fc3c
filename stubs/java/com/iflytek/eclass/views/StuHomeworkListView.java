// Stand-in for the iFlytek EClass module's student homework list (outside module, not served): an empty Fragment.
package com.iflytek.eclass.views;

import android.support.v4.app.Fragment;

public class StuHomeworkListView extends Fragment {
}
