/*
 * Binds the three LinearLayout fields of OnlineDiskActivity to the views with matching ids, and
 * nulls them again on unbind. Each field is first looked up as a required view and then cast to
 * its declared type. The quoted string names the field in any error raised by the lookup or the
 * cast.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class OnlineDiskActivity$$ViewBinder<T extends cn.com.belterix.clover.view.OnlineDiskActivity>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder,
                     final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_all_file, "field 'll_all_file'");
        target.ll_all_file = finder.castView(view, R.id.ll_all_file, "field 'll_all_file'");
        view = finder.findRequiredView(source, R.id.ll_receive_file, "field 'll_receive_file'");
        target.ll_receive_file = finder.castView(view, R.id.ll_receive_file, "field 'll_receive_file'");
        view = finder.findRequiredView(source, R.id.ll_download_file, "field 'll_download_file'");
        target.ll_download_file = finder.castView(view, R.id.ll_download_file, "field 'll_download_file'");
    }

    @Override
    public void unbind(final T target) {
        // Unbind only drops these references; listeners that the activity set on the views are
        // left untouched.
        target.ll_all_file = null;
        target.ll_receive_file = null;
        target.ll_download_file = null;
    }
}
