/*
 * Connects each view field of the homework submit activity to its widget in a source that already
 * holds the inflated layout, and clears those fields again. bind looks up each of the nineteen
 * views by resource id through the Butter Knife finder and, where the field has a narrower type
 * than View, casts it before storing it on the target. unbind sets the same nineteen fields to
 * null. Both methods must cover the same set of fields, so a field added to one has to be added to
 * the other.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.TweetPlayView;

/**
 * The type bound on T lets the binder write the activity's package-visible fields directly, on the
 * activity or on any subclass of it.
 */
public class HomeWorkSubmitActivity$$ViewBinder<T extends cn.com.belterix.clover.view.HomeWorkSubmitActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * The one view variable is reused for every lookup. Each lookup is required, so a layout without
   * any of these ids makes bind throw an exception quoting the field description, rather than
   * leaving a null field behind.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fields declared as plain View are stored without castView. The others go through castView,
    // which fails with the same description when the widget is of another class.
    view = finder.findRequiredView(source, R.id.dialog_picture_selector, "field 'vPictureSelector'");
    target.vPictureSelector = view;
    view = finder.findRequiredView(source, R.id.dialog_picture_selector_from_album, "field 'btnFromAlbum'");
    target.btnFromAlbum = (Button) finder.castView(view, R.id.dialog_picture_selector_from_album, "field 'btnFromAlbum'");
    view = finder.findRequiredView(source, R.id.dialog_picture_selector_from_camara, "field 'btnFromCamara'");
    target.btnFromCamara = (Button) finder.castView(view, R.id.dialog_picture_selector_from_camara, "field 'btnFromCamara'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'btnCancel'");
    target.btnCancel = (Button) finder.castView(view, R.id.cancel, "field 'btnCancel'");
    view = finder.findRequiredView(source, R.id.view_note_publish_content, "field 'vEditArea'");
    target.vEditArea = view;
    view = finder.findRequiredView(source, R.id.view_note_publish_pictures, "field 'gvPictures'");
    target.gvPictures = (GridView) finder.castView(view, R.id.view_note_publish_pictures, "field 'gvPictures'");
    view = finder.findRequiredView(source, R.id.view_note_publish_words, "field 'etWords'");
    target.etWords = (EditText) finder.castView(view, R.id.view_note_publish_words, "field 'etWords'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice, "field 'vAddRecord'");
    target.vAddRecord = view;
    view = finder.findRequiredView(source, R.id.view_note_publish_record_button_box, "field 'vRecordWidgets'");
    target.vRecordWidgets = view;
    view = finder.findRequiredView(source, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    target.rivPressToTalk = (TextView) finder.castView(view, R.id.view_note_publish_press_to_talk, "field 'rivPressToTalk'");
    view = finder.findRequiredView(source, R.id.recorder_box, "field 'vRecordEffectWidgets'");
    target.vRecordEffectWidgets = view;
    view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecordEffect'");
    target.ivRecordEffect = (ImageView) finder.castView(view, R.id.recorder_bmp, "field 'ivRecordEffect'");
    view = finder.findRequiredView(source, R.id.confim_to_end_recording, "field 'endRecording'");
    target.endRecording = (Button) finder.castView(view, R.id.confim_to_end_recording, "field 'endRecording'");
    view = finder.findRequiredView(source, R.id.remove_recording, "field 'removeRecording'");
    target.removeRecording = (Button) finder.castView(view, R.id.remove_recording, "field 'removeRecording'");
    view = finder.findRequiredView(source, R.id.icon_voice_black, "field 'ivVoiceBlack'");
    target.ivVoiceBlack = (ImageView) finder.castView(view, R.id.icon_voice_black, "field 'ivVoiceBlack'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
    target.tvVoiceTag = (TextView) finder.castView(view, R.id.view_note_publish_voice_tag, "field 'tvVoiceTag'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
    target.ivVoiceArrow = (ImageView) finder.castView(view, R.id.view_note_publish_voice_arrow, "field 'ivVoiceArrow'");
    view = finder.findRequiredView(source, R.id.view_note_publish_voice_record, "field 'vVoice'");
    // vVoice needs the app's own TweetPlayView, so the widget at this id must be that class or a
    // subclass of it.
    target.vVoice = (TweetPlayView) finder.castView(view, R.id.view_note_publish_voice_record, "field 'vVoice'");
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
  }

  /**
   * After unbind, any use of these fields on the target gives a NullPointerException until bind
   * runs again.
   */
  @Override
  public void unbind(T target) {
    target.vPictureSelector = null;
    target.btnFromAlbum = null;
    target.btnFromCamara = null;
    target.btnCancel = null;
    target.vEditArea = null;
    target.gvPictures = null;
    target.etWords = null;
    target.vAddRecord = null;
    target.vRecordWidgets = null;
    target.rivPressToTalk = null;
    target.vRecordEffectWidgets = null;
    target.ivRecordEffect = null;
    target.endRecording = null;
    target.removeRecording = null;
    target.ivVoiceBlack = null;
    target.tvVoiceTag = null;
    target.ivVoiceArrow = null;
    target.vVoice = null;
    target.vLoading = null;
  }
}
