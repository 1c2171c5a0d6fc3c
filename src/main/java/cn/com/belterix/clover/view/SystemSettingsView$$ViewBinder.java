/*
 * Butterknife binder for SystemSettingsView. bind finds each view by id in source and stores it in
 * the target field of the same name, and unbind clears those same ten fields. findRequiredView
 * fails when the layout lacks an id, and the quoted string names the field in that error. A new
 * bound view therefore needs a find-and-cast pair here and a matching null in unbind.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import cn.com.belterix.clover.R;

/**
 * Binds the rows of the settings page by id; every one of these views is required in view_system_settings.
 */
public class SystemSettingsView$$ViewBinder<T extends cn.com.belterix.clover.view.SystemSettingsView> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * One local view variable is reused for each lookup; castView converts the found view to the
   * declared type of the target field.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
    target.btnNewMsgRemind = finder.castView(view, R.id.view_settings_new_msg_remind, "field 'btnNewMsgRemind'");
    view = finder.findRequiredView(source, R.id.view_settings_account_manager, "field 'btnAccountManager'");
    target.btnAccountManager = finder.castView(view, R.id.view_settings_account_manager, "field 'btnAccountManager'");
    view = finder.findRequiredView(source, R.id.view_settings_offline, "field 'btnOffline'");
    target.btnOffline = finder.castView(view, R.id.view_settings_offline, "field 'btnOffline'");
    // The ids do not follow one pattern (ll_clear_cache next to view_settings_*), so each id must
    // be matched to the layout by hand.
    view = finder.findRequiredView(source, R.id.ll_clear_cache, "field 'llClearCache'");
    target.llClearCache = finder.castView(view, R.id.ll_clear_cache, "field 'llClearCache'");
    view = finder.findRequiredView(source, R.id.view_settings_language, "field 'llsettingLanguage'");
    target.llsettingLanguage = finder.castView(view, R.id.view_settings_language, "field 'llsettingLanguage'");
    view = finder.findRequiredView(source, R.id.view_settings_feedback, "field 'llSettingFeedback'");
    target.llSettingFeedback = finder.castView(view, R.id.view_settings_feedback, "field 'llSettingFeedback'");
    view = finder.findRequiredView(source, R.id.view_settings_about_fleaf, "field 'llSettingAboutFleaf'");
    target.llSettingAboutFleaf = finder.castView(view, R.id.view_settings_about_fleaf, "field 'llSettingAboutFleaf'");
    view = finder.findRequiredView(source, R.id.view_settings_my_account, "field 'btnSettingMyAccount'");
    target.btnSettingMyAccount = finder.castView(view, R.id.view_settings_my_account, "field 'btnSettingMyAccount'");
    // The last two bindings are text views that show values, not rows that are tapped, but they
    // are required just like the rows.
    view = finder.findRequiredView(source, R.id.view_settings_cache_size, "field 'tvCacheSize'");
    target.tvCacheSize = finder.castView(view, R.id.view_settings_cache_size, "field 'tvCacheSize'");
    view = finder.findRequiredView(source, R.id.view_settings_language_tv, "field 'tvLanguage'");
    target.tvLanguage = finder.castView(view, R.id.view_settings_language_tv, "field 'tvLanguage'");
  }

  /**
   * Dropping the references lets the views be released while the target itself lives on; after
   * this call the target must not use these fields.
   */
  @Override public void unbind(T target) {
    target.btnNewMsgRemind = null;
    target.btnAccountManager = null;
    target.btnOffline = null;
    target.llClearCache = null;
    target.llsettingLanguage = null;
    target.llSettingFeedback = null;
    target.llSettingAboutFleaf = null;
    target.btnSettingMyAccount = null;
    target.tvCacheSize = null;
    target.tvLanguage = null;
  }
}
