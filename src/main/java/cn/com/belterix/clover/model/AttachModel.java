/*
 * Builds the attachment entries for the chat input bar, each holding a view id, a string resource
 * and a drawable resource. load() picks the loader by view type. CHAT and GROUP_CHAT produce the
 * same entries because loadChatAttach delegates, and any other type adds none. Entries collect in
 * one list owned by the instance, so a second load on the same object appends the entries again.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.ViewType;

import java.util.ArrayList;
import java.util.List;

public class AttachModel {

    /**
     * All three fields are resource ids: id is a view id, name a string resource and resId a
     * drawable.
     */
    public static class AttachMentBean {
        int id;
        int name;
        int resId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getName() {
            return name;
        }

        public void setName(int name) {
            this.name = name;
        }

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }
    }

    private List<AttachMentBean> attachMents = new ArrayList<>();

    public List<AttachMentBean> load(ViewType type) {
        switch (type) {
            case CHAT:
                loadChatAttach();
                break;
            case GROUP_CHAT:
                loadGroupAttach();
                break;
            default:
                break;
        }
        // The internal list itself is returned, so changes made by the caller show up in later
        // loads.
        return attachMents;
    }

    private void fill(int id, int name, int resId) {
        AttachMentBean attach = new AttachMentBean();
        attach.id = id;
        attach.name = name;
        attach.resId = resId;
        attachMents.add(attach);
    }

    private void loadGroupAttach() {
        fill(R.id.widget_input_attachments_picture, R.string.widget_chat_input_attachments_picture, R.drawable.icon_attachments_picture);
        fill(R.id.widget_input_attachments_camera, R.string.widget_chat_input_attachments_camera, R.drawable.icon_attachments_camera);
        fill(R.id.widget_input_attachments_record, R.string.widget_chat_input_attachments_record, R.drawable.widget_input_attachments_shoot);
        fill(R.id.widget_input_attachments_video, R.string.video, R.drawable.icon_attachments_video);
        fill(R.id.widget_input_attachments_document, R.string.file, R.drawable.icon_attachments_doc);

        // The comment entry is added only when the host user is a teacher, which gives six entries
        // instead of five.
        if (AppContext.getInstance().getHost().isTeacher()) {
            fill(R.id.widget_input_attachments_comment, R.string.widget_chat_input_attachments_comment, R.drawable.chat_commons);
        }
    }

    private void loadChatAttach() {
        loadGroupAttach();
    }
}
