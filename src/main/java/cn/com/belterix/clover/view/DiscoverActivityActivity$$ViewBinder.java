/*
 * Fills the view fields of a DiscoverActivityActivity from its layout and clears them again. bind
 * looks up each of five views by resource id through the ButterKnife finder and casts it to the
 * field's type, and unbind sets the same five fields to null. The quoted field names are used in
 * the finder's messages when a required view is missing or has the wrong type.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class DiscoverActivityActivity$$ViewBinder<T extends DiscoverActivityActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes one lookup followed by one cast, and the single local view is reused for
    // all five lookups.
    view = finder.findRequiredView(source, R.id.rlv_activity_main, "field 'rlv_activity_main'");
    target.rlv_activity_main = finder.castView(view, R.id.rlv_activity_main, "field 'rlv_activity_main'");
    view = finder.findRequiredView(source, R.id.tv_aboutMe, "field 'tvAboutMe'");
    target.tvAboutMe = finder.castView(view, R.id.tv_aboutMe, "field 'tvAboutMe'");
    view = finder.findRequiredView(source, R.id.tv_aboutRanking, "field 'tvAboutRanking'");
    target.tvAboutRanking = finder.castView(view, R.id.tv_aboutRanking, "field 'tvAboutRanking'");
    view = finder.findRequiredView(source, R.id.tv_aboutTime, "field 'tvAboutTime'");
    target.tvAboutTime = finder.castView(view, R.id.tv_aboutTime, "field 'tvAboutTime'");
    view = finder.findRequiredView(source, R.id.tv_aboutStatus, "field 'tvAboutStatus'");
    target.tvAboutStatus = finder.castView(view, R.id.tv_aboutStatus, "field 'tvAboutStatus'");
  }

  @Override
  public void unbind(T target) {
    target.rlv_activity_main = null;
    target.tvAboutMe = null;
    target.tvAboutRanking = null;
    target.tvAboutTime = null;
    target.tvAboutStatus = null;
  }
}
