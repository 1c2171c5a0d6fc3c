/*
 * Connects the reply screen's view fields to the views in a view hierarchy, and releases them
 * again. bind looks up each view id through the finder in source, casts the view to the field's
 * type and assigns it to target. unbind sets the same fifteen fields back to null. bind has to run
 * before the screen touches any of these fields, and after unbind they must not be used.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * The type bound on T lets the binder write directly into the package-visible fields of
 * ReplyActivityActivity or of any subclass.
 */
public class ReplyActivityActivity$$ViewBinder<T extends ReplyActivityActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each pair of calls first finds a view and then
        // casts it, so a missing id or a view of the wrong type stops binding at that field, and
        // the quoted field name appears in the error text.
        View view;
        // Each assignment depends only on its own id, so the order of these pairs does not change
        // the result.
        view = finder.findRequiredView(source, R.id.et_reply_main_content, "field 'et_reply_main_content'");
        target.et_reply_main_content = finder.castView(view, R.id.et_reply_main_content, "field 'et_reply_main_content'");
        view = finder.findRequiredView(source, R.id.iv_reply_main_emotion, "field 'iv_reply_main_emotion'");
        target.iv_reply_main_emotion = finder.castView(view, R.id.iv_reply_main_emotion, "field 'iv_reply_main_emotion'");
        view = finder.findRequiredView(source, R.id.iv_reply_main_keybroad, "field 'iv_reply_main_keybroad'");
        target.iv_reply_main_keybroad = finder.castView(view, R.id.iv_reply_main_keybroad, "field 'iv_reply_main_keybroad'");
        view = finder.findRequiredView(source, R.id.tv_reply_main_wordNum, "field 'tv_reply_main_wordNum'");
        target.tv_reply_main_wordNum = finder.castView(view, R.id.tv_reply_main_wordNum, "field 'tv_reply_main_wordNum'");
        view = finder.findRequiredView(source, R.id.mgv_reply_main_picture, "field 'mgv_reply_main_picture'");
        target.mgv_reply_main_picture = finder.castView(view, R.id.mgv_reply_main_picture, "field 'mgv_reply_main_picture'");
        view = finder.findRequiredView(source, R.id.tv_reply_main_record, "field 'tv_reply_main_record'");
        target.tv_reply_main_record = finder.castView(view, R.id.tv_reply_main_record, "field 'tv_reply_main_record'");
        view = finder.findRequiredView(source, R.id.rl_reply_main_record, "field 'rl_reply_main_record'");
        target.rl_reply_main_record = finder.castView(view, R.id.rl_reply_main_record, "field 'rl_reply_main_record'");
        view = finder.findRequiredView(source, R.id.rl_reply_main_recorder_box, "field 'rl_reply_main_recorder_box'");
        target.rl_reply_main_recorder_box = finder.castView(view, R.id.rl_reply_main_recorder_box, "field 'rl_reply_main_recorder_box'");
        view = finder.findRequiredView(source, R.id.tv_reply_main_recorder_desc, "field 'tv_reply_main_recorder_desc'");
        target.tv_reply_main_recorder_desc = finder.castView(view, R.id.tv_reply_main_recorder_desc, "field 'tv_reply_main_recorder_desc'");
        view = finder.findRequiredView(source, R.id.btn_reply_main_finish_record, "field 'btn_reply_main_finish_record'");
        target.btn_reply_main_finish_record = finder.castView(view, R.id.btn_reply_main_finish_record, "field 'btn_reply_main_finish_record'");
        view = finder.findRequiredView(source, R.id.btn_reply_main_remove_record, "field 'btn_reply_main_remove_record'");
        target.btn_reply_main_remove_record = finder.castView(view, R.id.btn_reply_main_remove_record, "field 'btn_reply_main_remove_record'");
        // The icon box and the icon inside it are looked up separately: the screen attaches click
        // handling to the box, while the icon is handed to the recorder.
        view = finder.findRequiredView(source, R.id.ll_reply_main_record_icon_box, "field 'll_reply_main_record_icon_box'");
        target.ll_reply_main_record_icon_box = finder.castView(view, R.id.ll_reply_main_record_icon_box, "field 'll_reply_main_record_icon_box'");
        view = finder.findRequiredView(source, R.id.iv_reply_main_record_icon, "field 'iv_reply_main_record_icon'");
        target.iv_reply_main_record_icon = finder.castView(view, R.id.iv_reply_main_record_icon, "field 'iv_reply_main_record_icon'");
        view = finder.findRequiredView(source, R.id.rl_reply_main_play_record_box, "field 'rl_reply_main_play_record_box'");
        target.rl_reply_main_play_record_box = finder.castView(view, R.id.rl_reply_main_play_record_box, "field 'rl_reply_main_play_record_box'");
        // This field's name does not follow its id's naming: the id view_note_publish_voice_record
        // is bound to vVoice. Renaming either side means keeping this pair in step with the @Bind
        // annotation on the field.
        view = finder.findRequiredView(source, R.id.view_note_publish_voice_record, "field 'vVoice'");
        target.vVoice = finder.castView(view, R.id.view_note_publish_voice_record, "field 'vVoice'");
    }

    /**
     * unbind clears every field that bind set and drops the screen's references to the views. Any
     * code that runs later, such as a listener, would then read null.
     */
    @Override
    public void unbind(T target) {
        target.et_reply_main_content = null;
        target.iv_reply_main_emotion = null;
        target.iv_reply_main_keybroad = null;
        target.tv_reply_main_wordNum = null;
        target.mgv_reply_main_picture = null;
        target.tv_reply_main_record = null;
        target.rl_reply_main_record = null;
        target.rl_reply_main_recorder_box = null;
        target.tv_reply_main_recorder_desc = null;
        target.btn_reply_main_finish_record = null;
        target.btn_reply_main_remove_record = null;
        target.ll_reply_main_record_icon_box = null;
        target.iv_reply_main_record_icon = null;
        target.rl_reply_main_play_record_box = null;
        target.vVoice = null;
    }
}
