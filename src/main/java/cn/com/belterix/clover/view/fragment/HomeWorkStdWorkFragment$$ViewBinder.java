/*
 * Connects a homework fragment's views to its fields through Butter Knife. bind looks up each id
 * in the source and stores the result in the matching package-visible field of the target, cast to
 * that field's declared type. unbind sets every one of those fields back to null. The fragment's
 * view code can only work between the two calls, because each field is null before bind and again
 * after unbind. Every lookup is required, so a layout without one of the listed ids makes bind
 * stop at that id instead of leaving a null field behind.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * T is bounded by HomeWorkStdWorkFragment so the binder can write that fragment's fields directly.
 * Those fields have no access modifier, so under Java's package access the binder must stay in the
 * same package as the fragment.
 */
public class HomeWorkStdWorkFragment$$ViewBinder<T extends HomeWorkStdWorkFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each pair of lines first finds the view and then casts
    // it. The description string, such as "field 'mRecordView'", names the field in any error the
    // finder raises for that id.
    View view;
    // findRequiredView does not hand back null. When the id is absent from source it throws, so
    // none of the assignments after a failing id run and those fields stay unset.
    view = finder.findRequiredView(source, R.id.recordView, "field 'mRecordView'");
    // castView converts the found view to the field's type, FleafRecordView here. A view of
    // another class under this id makes it throw rather than store a value of the wrong type.
    target.mRecordView = finder.castView(view, R.id.recordView, "field 'mRecordView'");
    view = finder.findRequiredView(source, R.id.ll_bottom_operate, "field 'llBottomOperate'");
    target.llBottomOperate = finder.castView(view, R.id.ll_bottom_operate, "field 'llBottomOperate'");
    view = finder.findRequiredView(source, R.id.tv_operate_excellent, "field 'tvOperateExcellent'");
    target.tvOperateExcellent = finder.castView(view, R.id.tv_operate_excellent, "field 'tvOperateExcellent'");
    view = finder.findRequiredView(source, R.id.tv_operate_voice, "field 'tvOperateVoice'");
    target.tvOperateVoice = finder.castView(view, R.id.tv_operate_voice, "field 'tvOperateVoice'");
    view = finder.findRequiredView(source, R.id.tv_operate_word, "field 'tvOperateWord'");
    target.tvOperateWord = finder.castView(view, R.id.tv_operate_word, "field 'tvOperateWord'");
    view = finder.findRequiredView(source, R.id.tv_operate_reject, "field 'tvOperateReject'");
    target.tvOperateReject = finder.castView(view, R.id.tv_operate_reject, "field 'tvOperateReject'");
    view = finder.findRequiredView(source, R.id.tv_operate_score, "field 'tvOperateScore'");
    target.tvOperateScore = finder.castView(view, R.id.tv_operate_score, "field 'tvOperateScore'");
    view = finder.findRequiredView(source, R.id.tv_show_correct_title, "field 'tvShowCorrectTitle'");
    target.tvShowCorrectTitle = finder.castView(view, R.id.tv_show_correct_title, "field 'tvShowCorrectTitle'");
    view = finder.findRequiredView(source, R.id.ll_show_correct_score, "field 'llShowCorrectScore'");
    target.llShowCorrectScore = finder.castView(view, R.id.ll_show_correct_score, "field 'llShowCorrectScore'");
    view = finder.findRequiredView(source, R.id.tv_show_correct_score, "field 'tvShowCorrectScore'");
    target.tvShowCorrectScore = finder.castView(view, R.id.tv_show_correct_score, "field 'tvShowCorrectScore'");
    view = finder.findRequiredView(source, R.id.rl_show_correct_comment, "field 'rlShowCorrectComment'");
    target.rlShowCorrectComment = finder.castView(view, R.id.rl_show_correct_comment, "field 'rlShowCorrectComment'");
    view = finder.findRequiredView(source, R.id.tv_show_correct_text_comment, "field 'tvShowCorrectTextComment'");
    target.tvShowCorrectTextComment = finder.castView(view, R.id.tv_show_correct_text_comment, "field 'tvShowCorrectTextComment'");
    view = finder.findRequiredView(source, R.id.ll_show_correct_audio_commment, "field 'llShowCorrectAudioCommment'");
    target.llShowCorrectAudioCommment = finder.castView(view, R.id.ll_show_correct_audio_commment, "field 'llShowCorrectAudioCommment'");
    // R.id.record_view and R.id.recordView are two separate ids. The first fills vVoice, a
    // TweetPlayView, and the second fills mRecordView, a FleafRecordView. Swapping the ids would
    // make both casts fail.
    view = finder.findRequiredView(source, R.id.record_view, "field 'vVoice'");
    target.vVoice = finder.castView(view, R.id.record_view, "field 'vVoice'");
    view = finder.findRequiredView(source, R.id.rl_show_correct_reject, "field 'rlShowCorrectReject'");
    target.rlShowCorrectReject = finder.castView(view, R.id.rl_show_correct_reject, "field 'rlShowCorrectReject'");
    view = finder.findRequiredView(source, R.id.tv_show_correct_reject_title, "field 'tvShowCorrectRejectTitle'");
    target.tvShowCorrectRejectTitle = finder.castView(view, R.id.tv_show_correct_reject_title, "field 'tvShowCorrectRejectTitle'");
    view = finder.findRequiredView(source, R.id.tv_show_correct_reject_content, "field 'tvShowCorrectRejectContent'");
    target.tvShowCorrectRejectContent = finder.castView(view, R.id.tv_show_correct_reject_content, "field 'tvShowCorrectRejectContent'");
    view = finder.findRequiredView(source, R.id.header_layout_info, "field 'headerLayoutInfo'");
    // No cast is done here because headerLayoutInfo is declared as a plain View, so the found view
    // is assigned as it is.
    target.headerLayoutInfo = view;
    view = finder.findRequiredView(source, R.id.img_photo, "field 'imgPhoto'");
    target.imgPhoto = finder.castView(view, R.id.img_photo, "field 'imgPhoto'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.iv_youxiu, "field 'ivYouxiu'");
    target.ivYouxiu = finder.castView(view, R.id.iv_youxiu, "field 'ivYouxiu'");
    view = finder.findRequiredView(source, R.id.tv_homework_content_title, "field 'tvHomeworkContentTitle'");
    target.tvHomeworkContentTitle = finder.castView(view, R.id.tv_homework_content_title, "field 'tvHomeworkContentTitle'");
    view = finder.findRequiredView(source, R.id.rl_picture_gallery, "field 'rlPictureGallery'");
    target.rlPictureGallery = finder.castView(view, R.id.rl_picture_gallery, "field 'rlPictureGallery'");
    view = finder.findRequiredView(source, R.id.grid_only_one, "field 'ivGridOnlyOne'");
    target.ivGridOnlyOne = finder.castView(view, R.id.grid_only_one, "field 'ivGridOnlyOne'");
    // The field name gridView does not follow the id name. Lookup is driven only by the R.id
    // constant, so renaming a field or an id has to keep this pairing in step with the @Bind
    // annotation on the fragment field.
    view = finder.findRequiredView(source, R.id.widget_class_pics_album_gridview, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.widget_class_pics_album_gridview, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.attach_layout, "field 'attachLayout'");
    target.attachLayout = finder.castView(view, R.id.attach_layout, "field 'attachLayout'");
    view = finder.findRequiredView(source, R.id.homework_audio_answer, "field 'homeworkAudioAnswer'");
    target.homeworkAudioAnswer = finder.castView(view, R.id.homework_audio_answer, "field 'homeworkAudioAnswer'");
    view = finder.findRequiredView(source, R.id.tv_show_english_read_sys_comment, "field 'tvShowEnglishReadSysComment'");
    target.tvShowEnglishReadSysComment = finder.castView(view, R.id.tv_show_english_read_sys_comment, "field 'tvShowEnglishReadSysComment'");
    view = finder.findRequiredView(source, R.id.ll_show_english_read_score, "field 'llShowEnglishReadScore'");
    target.llShowEnglishReadScore = finder.castView(view, R.id.ll_show_english_read_score, "field 'llShowEnglishReadScore'");
    view = finder.findRequiredView(source, R.id.tv_show_english_read_score, "field 'tvShowEnglishReadScore'");
    target.tvShowEnglishReadScore = finder.castView(view, R.id.tv_show_english_read_score, "field 'tvShowEnglishReadScore'");
    view = finder.findRequiredView(source, R.id.tv_show_english_read_score_title, "field 'tvShowEnglishReadScoreTitle'");
    target.tvShowEnglishReadScoreTitle = finder.castView(view, R.id.tv_show_english_read_score_title, "field 'tvShowEnglishReadScoreTitle'");
    view = finder.findRequiredView(source, R.id.sl_homework_container, "field 'slHomeworkContainer'");
    // slHomeworkContainer is the last field set. The fragment makes it visible only after loaded
    // homework data has been applied.
    target.slHomeworkContainer = finder.castView(view, R.id.sl_homework_container, "field 'slHomeworkContainer'");
  }

  @Override
  public void unbind(T target) {
    // Clears the fields in the same order that bind filled them, dropping the fragment's
    // references into the view tree. Any fragment code that reads these fields after unbind gets
    // null.
    target.mRecordView = null;
    target.llBottomOperate = null;
    target.tvOperateExcellent = null;
    target.tvOperateVoice = null;
    target.tvOperateWord = null;
    target.tvOperateReject = null;
    target.tvOperateScore = null;
    target.tvShowCorrectTitle = null;
    target.llShowCorrectScore = null;
    target.tvShowCorrectScore = null;
    target.rlShowCorrectComment = null;
    target.tvShowCorrectTextComment = null;
    target.llShowCorrectAudioCommment = null;
    target.vVoice = null;
    target.rlShowCorrectReject = null;
    target.tvShowCorrectRejectTitle = null;
    target.tvShowCorrectRejectContent = null;
    target.headerLayoutInfo = null;
    target.imgPhoto = null;
    target.tvName = null;
    target.tvDate = null;
    target.ivYouxiu = null;
    target.tvHomeworkContentTitle = null;
    target.rlPictureGallery = null;
    target.ivGridOnlyOne = null;
    target.gridView = null;
    target.attachLayout = null;
    target.homeworkAudioAnswer = null;
    target.tvShowEnglishReadSysComment = null;
    target.llShowEnglishReadScore = null;
    target.tvShowEnglishReadScore = null;
    target.tvShowEnglishReadScoreTitle = null;
    target.slHomeworkContainer = null;
  }
}
