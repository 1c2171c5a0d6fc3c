/*
 * Finds each view of the recording panel in source by id and stores it in the matching
 * MediaRecordFragment field. It casts the view where the field's type is narrower than View.
 * unbind sets the same six fields back to null.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * Binds MediaRecordFragment's fields to the views of view_record_layout; every view is required.
 */
public class MediaRecordFragment$$ViewBinder<T extends MediaRecordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing view makes findRequiredView fail, and the quoted field name appears in its
    // message.
    view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecordEffect'");
    target.ivRecordEffect = finder.castView(view, R.id.recorder_bmp, "field 'ivRecordEffect'");
    view = finder.findRequiredView(source, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    target.rivPressToTalk = finder.castView(view, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    view = finder.findRequiredView(source, R.id.recorder_box, "field 'recordBox'");
    target.recordBox = view;
    view = finder.findRequiredView(source, R.id.remove_recording, "field 'removeRecording'");
    target.removeRecording = view;
    view = finder.findRequiredView(source, R.id.confim_to_end_recording, "field 'endRecording'");
    target.endRecording = view;
    view = finder.findRequiredView(source, R.id.recordPanel, "field 'panel'");
    target.panel = view;
  }

  /**
   * After unbind the fragment must not use these fields until bind runs again.
   */
  @Override public void unbind(T target) {
    target.ivRecordEffect = null;
    target.rivPressToTalk = null;
    target.recordBox = null;
    target.removeRecording = null;
    target.endRecording = null;
    target.panel = null;
  }
}
