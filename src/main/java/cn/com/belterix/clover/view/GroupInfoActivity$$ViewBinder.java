/*
 * Copies references to the views in GroupInfoActivity's layout into the activity's package-private
 * fields, and clears them again. bind looks up each of 22 views by resource id on the given source
 * through the ButterKnife finder. Where a field has a narrower type than View, it casts the view
 * first. unbind sets the same 22 fields back to null. bind must run before the activity touches
 * any of these fields, and after unbind they must not be used.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.SlipButton;

/**
 * Lives in the same package as GroupInfoActivity because every field it writes has package access.
 * The bound T lets one binder serve the activity or any subclass of it.
 */
public class GroupInfoActivity$$ViewBinder<T extends GroupInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when source has no view with this id instead of returning null, and
    // the quoted field description goes into that error. Each lookup overwrites the shared local
    // view, so each cast must directly follow its own lookup.
    view = finder.findRequiredView(source, R.id.parent_layout, "field 'parent_layout'");
    // castView casts to the field's declared type, here LinearLayout. If the layout puts another
    // view type under this id, it fails with the same description.
    target.parent_layout = finder.castView(view, R.id.parent_layout, "field 'parent_layout'");
    view = finder.findRequiredView(source, R.id.group_member_layout, "field 'group_member_layout'");
    target.group_member_layout = finder.castView(view, R.id.group_member_layout, "field 'group_member_layout'");
    view = finder.findRequiredView(source, R.id.group_member_layout_title, "field 'group_member_layout_title'");
    target.group_member_layout_title = finder.castView(view, R.id.group_member_layout_title, "field 'group_member_layout_title'");
    view = finder.findRequiredView(source, R.id.member_layout, "field 'member_layout'");
    target.member_layout = finder.castView(view, R.id.member_layout, "field 'member_layout'");
    view = finder.findRequiredView(source, R.id.group_name_layout, "field 'group_name_layout'");
    target.group_name_layout = finder.castView(view, R.id.group_name_layout, "field 'group_name_layout'");
    view = finder.findRequiredView(source, R.id.im_arrow_right, "field 'im_arrow_right'");
    target.im_arrow_right = finder.castView(view, R.id.im_arrow_right, "field 'im_arrow_right'");
    view = finder.findRequiredView(source, R.id.group_info_setting_layout, "field 'group_info_setting_layout'");
    target.group_info_setting_layout = finder.castView(view, R.id.group_info_setting_layout, "field 'group_info_setting_layout'");
    view = finder.findRequiredView(source, R.id.tv_group_name, "field 'tv_group_name'");
    target.tv_group_name = finder.castView(view, R.id.tv_group_name, "field 'tv_group_name'");
    view = finder.findRequiredView(source, R.id.group_member_count, "field 'group_member_count'");
    target.group_member_count = finder.castView(view, R.id.group_member_count, "field 'group_member_count'");
    view = finder.findRequiredView(source, R.id.tv_operate_group, "field 'tv_operate_group'");
    target.tv_operate_group = finder.castView(view, R.id.tv_operate_group, "field 'tv_operate_group'");
    view = finder.findRequiredView(source, R.id.slipBtn, "field 'slipBtn'");
    target.slipBtn = finder.castView(view, R.id.slipBtn, "field 'slipBtn'");
    // groupNoticeView and the other fields declared as plain View are assigned without castView
    // because no narrowing is needed. If such a field is changed to a subclass, a cast has to be
    // added here.
    view = finder.findRequiredView(source, R.id.group_notice, "field 'groupNoticeView'");
    target.groupNoticeView = view;
    view = finder.findRequiredView(source, R.id.group_file, "field 'groupFileView'");
    target.groupFileView = view;
    view = finder.findRequiredView(source, R.id.group_pic, "field 'groupPicView'");
    target.groupPicView = view;
    view = finder.findRequiredView(source, R.id.group_code_ll, "field 'groupCodeLl'");
    target.groupCodeLl = view;
    view = finder.findRequiredView(source, R.id.group_avatar, "field 'groupAvatar'");
    target.groupAvatar = finder.castView(view, R.id.group_avatar, "field 'groupAvatar'");
    view = finder.findRequiredView(source, R.id.group_avatar_layout, "field 'group_avatar_layout'");
    target.group_avatar_layout = view;
    view = finder.findRequiredView(source, R.id.groupChatTv, "field 'groupChatTv'");
    target.groupChatTv = finder.castView(view, R.id.groupChatTv, "field 'groupChatTv'");
    view = finder.findRequiredView(source, R.id.chatFilesTv, "field 'chatFilesTv'");
    target.chatFilesTv = finder.castView(view, R.id.chatFilesTv, "field 'chatFilesTv'");
    view = finder.findRequiredView(source, R.id.classCenterView, "field 'classCenterView'");
    target.classCenterView = view;
    view = finder.findRequiredView(source, R.id.group_id_layout, "field 'groupIdLayout'");
    target.groupIdLayout = view;
    // The id is tv_group_id but the field is groupIdTv. The description carries the field name, so
    // a missing view is reported under the field name, not the id.
    view = finder.findRequiredView(source, R.id.tv_group_id, "field 'groupIdTv'");
    target.groupIdTv = finder.castView(view, R.id.tv_group_id, "field 'groupIdTv'");
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind filled, in the same order, so the target no longer holds the
    // views. Any field added to bind must also be nulled here.
    target.parent_layout = null;
    target.group_member_layout = null;
    target.group_member_layout_title = null;
    target.member_layout = null;
    target.group_name_layout = null;
    target.im_arrow_right = null;
    target.group_info_setting_layout = null;
    target.tv_group_name = null;
    target.group_member_count = null;
    target.tv_operate_group = null;
    target.slipBtn = null;
    target.groupNoticeView = null;
    target.groupFileView = null;
    target.groupPicView = null;
    target.groupCodeLl = null;
    target.groupAvatar = null;
    target.group_avatar_layout = null;
    target.groupChatTv = null;
    target.chatFilesTv = null;
    target.classCenterView = null;
    target.groupIdLayout = null;
    target.groupIdTv = null;
  }
}
