/*
 * bind fills twenty-three fields of the target from the source, in layout order: the user header,
 * the list entries, the two message counters, score and level, role, then the bean, metal and
 * learning views. unbind sets the same fields to null. The target must not read any of them before
 * bind or after unbind. A field added to one method needs a matching line in the other.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import cn.com.belterix.clover.R;

/**
 * Binds each field of the Me tab to its view by id; every one of these views is required in view_me.
 */
public class MeView$$ViewBinder<T extends cn.com.belterix.clover.view.MeView> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines looks up one id and casts the view to the field's declared type. If the id
   * is absent or the type does not match, binding stops with an error naming the quoted field, and
   * the later fields stay unset.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_settings_user, "field 'llUser'");
    target.llUser = finder.castView(view, R.id.view_settings_user, "field 'llUser'");
    view = finder.findRequiredView(source, R.id.view_settings_photo, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.view_settings_photo, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.view_settings_username, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.view_settings_username, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.view_settings_class_code_ll, "field 'llClassCode'");
    target.llClassCode = finder.castView(view, R.id.view_settings_class_code_ll, "field 'llClassCode'");
    view = finder.findRequiredView(source, R.id.view_settings_related_me_ll, "field 'llRelatedMe'");
    target.llRelatedMe = finder.castView(view, R.id.view_settings_related_me_ll, "field 'llRelatedMe'");
    view = finder.findRequiredView(source, R.id.view_settings_draft_box, "field 'draftBox'");
    target.draftBox = finder.castView(view, R.id.view_settings_draft_box, "field 'draftBox'");
    view = finder.findRequiredView(source, R.id.view_class_file_ll, "field 'llClassFile'");
    target.llClassFile = finder.castView(view, R.id.view_class_file_ll, "field 'llClassFile'");
    view = finder.findRequiredView(source, R.id.view_group_ll, "field 'llGroup'");
    target.llGroup = finder.castView(view, R.id.view_group_ll, "field 'llGroup'");
    view = finder.findRequiredView(source, R.id.view_class_album_ll, "field 'llClassAlbum'");
    target.llClassAlbum = finder.castView(view, R.id.view_class_album_ll, "field 'llClassAlbum'");
    view = finder.findRequiredView(source, R.id.view_class_timetable_ll, "field 'llClassTimetable'");
    target.llClassTimetable = finder.castView(view, R.id.view_class_timetable_ll, "field 'llClassTimetable'");
    // activenessV takes the found view with no cast, which compiles only because its field is
    // declared as a View type.
    view = finder.findRequiredView(source, R.id.view_activeness_ll, "field 'activenessV'");
    target.activenessV = view;
    // These two counters sit next to the related-me and draft-box entries bound above.
    view = finder.findRequiredView(source, R.id.relatede_me_new_msg_count, "field 'relatedCountView'");
    target.relatedCountView = finder.castView(view, R.id.relatede_me_new_msg_count, "field 'relatedCountView'");
    view = finder.findRequiredView(source, R.id.dropbox_msg_count, "field 'dropBoxCountView'");
    target.dropBoxCountView = finder.castView(view, R.id.dropbox_msg_count, "field 'dropBoxCountView'");
    view = finder.findRequiredView(source, R.id.setting_score_tv, "field 'scoreTextView'");
    target.scoreTextView = finder.castView(view, R.id.setting_score_tv, "field 'scoreTextView'");
    view = finder.findRequiredView(source, R.id.setting_level_tv, "field 'levelTextView'");
    target.levelTextView = finder.castView(view, R.id.setting_level_tv, "field 'levelTextView'");
    view = finder.findRequiredView(source, R.id.iv_level, "field 'ivLevel'");
    target.ivLevel = finder.castView(view, R.id.iv_level, "field 'ivLevel'");
    view = finder.findRequiredView(source, R.id.iv_role, "field 'ivRole'");
    target.ivRole = finder.castView(view, R.id.iv_role, "field 'ivRole'");
    view = finder.findRequiredView(source, R.id.level_bar, "field 'levelBar'");
    target.levelBar = finder.castView(view, R.id.level_bar, "field 'levelBar'");
    // beanView and metalView, like learningView below, are stored uncast, while beansCount and
    // metalCount are cast to their field types.
    view = finder.findRequiredView(source, R.id.beanView, "field 'beanView'");
    target.beanView = view;
    view = finder.findRequiredView(source, R.id.metalView, "field 'metalView'");
    target.metalView = view;
    view = finder.findRequiredView(source, R.id.beansCount, "field 'beansCount'");
    target.beansCount = finder.castView(view, R.id.beansCount, "field 'beansCount'");
    // metalCount binds to the id metalText, so renaming either side must keep this pairing.
    view = finder.findRequiredView(source, R.id.metalText, "field 'metalCount'");
    target.metalCount = finder.castView(view, R.id.metalText, "field 'metalCount'");
    view = finder.findRequiredView(source, R.id.learningView, "field 'learningView'");
    target.learningView = view;
  }

  /**
   * Clears every field that bind set, in the same order, so the target holds no views after
   * unbind.
   */
  @Override public void unbind(T target) {
    target.llUser = null;
    target.ivPhoto = null;
    target.tvUserName = null;
    target.llClassCode = null;
    target.llRelatedMe = null;
    target.draftBox = null;
    target.llClassFile = null;
    target.llGroup = null;
    target.llClassAlbum = null;
    target.llClassTimetable = null;
    target.activenessV = null;
    target.relatedCountView = null;
    target.dropBoxCountView = null;
    target.scoreTextView = null;
    target.levelTextView = null;
    target.ivLevel = null;
    target.ivRole = null;
    target.levelBar = null;
    target.beanView = null;
    target.metalView = null;
    target.beansCount = null;
    target.metalCount = null;
    target.learningView = null;
  }
}
