/*
 * Fills the view fields of a Main activity from a source by resource id and clears them again.
 * bind looks up each of the eight ids through the finder as a required view. It then either casts
 * the view to the field's declared type or assigns it as a plain View. The quoted field name goes
 * along with each lookup for the finder's messages. unbind sets the same eight fields back to
 * null, so it must only run once the views are no longer used.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import cn.com.belterix.clover.R;

public class Main$$ViewBinder<T extends cn.com.belterix.clover.view.Main> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.widget_footer_tabs, "field 'llMenus'");
    target.llMenus = finder.castView(view, R.id.widget_footer_tabs, "field 'llMenus'");
    view = finder.findRequiredView(source, R.id.tweet_new_msg_count, "field 'tvTweetNewCount'");
    target.tvTweetNewCount = finder.castView(view, R.id.tweet_new_msg_count, "field 'tvTweetNewCount'");
    view = finder.findRequiredView(source, R.id.widget_download, "field 'vDownload'");
    // vDownload, adPages and adClose are declared as plain View in Main, so they need no cast.
    target.vDownload = view;
    view = finder.findRequiredView(source, R.id.widget_download_value, "field 'tvDownloadValue'");
    target.tvDownloadValue = finder.castView(view, R.id.widget_download_value, "field 'tvDownloadValue'");
    view = finder.findRequiredView(source, R.id.widget_download_pb, "field 'pbDownload'");
    target.pbDownload = finder.castView(view, R.id.widget_download_pb, "field 'pbDownload'");
    view = finder.findRequiredView(source, R.id.big_ad_pages, "field 'adPages'");
    target.adPages = view;
    view = finder.findRequiredView(source, R.id.ad_page_image, "field 'adImage'");
    target.adImage = finder.castView(view, R.id.ad_page_image, "field 'adImage'");
    view = finder.findRequiredView(source, R.id.ad_page_close, "field 'adClose'");
    target.adClose = view;
  }

  @Override public void unbind(T target) {
    target.llMenus = null;
    target.tvTweetNewCount = null;
    target.vDownload = null;
    target.tvDownloadValue = null;
    target.pbDownload = null;
    target.adPages = null;
    target.adImage = null;
    target.adClose = null;
  }
}
