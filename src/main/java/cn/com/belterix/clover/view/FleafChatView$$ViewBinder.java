/*
 * Copies the views of the chat layout into the target's fields in bind and clears them again in
 * unbind. findRequiredView fails for any id missing from the source, and the quoted text names the
 * field in that failure.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * Binds FleafChatView's fields to the views of view_chat; every view is required.
 */
public class FleafChatView$$ViewBinder<T extends FleafChatView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // chatPanel is looked up by the fragment_container id, not by an id of its own, so a layout
    // change to that container moves this field too.
    view = finder.findRequiredView(source, R.id.fragment_container, "field 'chatPanel'");
    target.chatPanel = finder.castView(view, R.id.fragment_container, "field 'chatPanel'");
    view = finder.findRequiredView(source, R.id.widget_chat_layout, "field 'chatInput'");
    // chatInput is stored as a plain View with no cast, so any view type under widget_chat_layout
    // is accepted.
    target.chatInput = view;
    view = finder.findRequiredView(source, R.id.view_chat_recorder_box, "field 'llRecorderBox'");
    target.llRecorderBox = finder.castView(view, R.id.view_chat_recorder_box, "field 'llRecorderBox'");
    view = finder.findRequiredView(source, R.id.view_chat_recorder_bmp, "field 'ivRecorderBmp'");
    target.ivRecorderBmp = finder.castView(view, R.id.view_chat_recorder_bmp, "field 'ivRecorderBmp'");
    view = finder.findRequiredView(source, R.id.view_chat_recorder_tips, "field 'tvRecorderTip'");
    target.tvRecorderTip = finder.castView(view, R.id.view_chat_recorder_tips, "field 'tvRecorderTip'");
    view = finder.findRequiredView(source, R.id.view_chat_content_listview, "field 'lvMessages'");
    target.lvMessages = finder.castView(view, R.id.view_chat_content_listview, "field 'lvMessages'");
  }

  /**
   * Nulling every field lets the target stop holding views of a layout that is gone; bind must run
   * again before the fields are used.
   */
  @Override public void unbind(T target) {
    target.chatPanel = null;
    target.chatInput = null;
    target.llRecorderBox = null;
    target.ivRecorderBmp = null;
    target.tvRecorderTip = null;
    target.lvMessages = null;
  }
}
