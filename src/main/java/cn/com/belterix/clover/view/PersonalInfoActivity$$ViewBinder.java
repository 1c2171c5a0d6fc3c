/*
 * Binds the views of the personal_info layout into the fields of a PersonalInfoActivity (or a
 * subclass) and clears them again later. bind looks up each id in source through the Finder, and
 * unbind resets the same nine fields to null, so the two methods must be changed together whenever
 * a bound field is added or removed.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

//PersonalInfoActivity$$ViewBinder.java
public class PersonalInfoActivity$$ViewBinder<T extends PersonalInfoActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * findRequiredView throws when an id is absent instead of returning null, so every id here
     * must exist in the inflated layout. Fields typed narrower than View go through castView,
     * which reports the field description if the found view has the wrong type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.chatRecordTv, "field 'chatRecordTv'");
        target.chatRecordTv = view;
        // The layout id ll feeds the field personalV, so the description string names the field
        // rather than the id.
        view = finder.findRequiredView(source, R.id.ll, "field 'personalV'");
        target.personalV = view;
        view = finder.findRequiredView(source, R.id.personalNameTv, "field 'personalNameTv'");
        target.personalNameTv = finder.castView(view, R.id.personalNameTv, "field 'personalNameTv'");
        view = finder.findRequiredView(source, R.id.header_back, "field 'vBack'");
        target.vBack = view;
        view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.userAvatarIv, "field 'userAvatarIv'");
        target.userAvatarIv = finder.castView(view, R.id.userAvatarIv, "field 'userAvatarIv'");
        view = finder.findRequiredView(source, R.id.addFriendBtn, "field 'addFrBtn'");
        target.addFrBtn = finder.castView(view, R.id.addFriendBtn, "field 'addFrBtn'");
        view = finder.findRequiredView(source, R.id.chatFilesTv, "field 'chatFilesTv'");
        target.chatFilesTv = finder.castView(view, R.id.chatFilesTv, "field 'chatFilesTv'");
        view = finder.findRequiredView(source, R.id.addPerson, "field 'addPersonV'");
        target.addPersonV = finder.castView(view, R.id.addPerson, "field 'addPersonV'");
    }

    /**
     * Dropping each reference stops the target from holding the views after it is unbound.
     */
    @Override
    public void unbind(T target) {
        target.chatRecordTv = null;
        target.personalV = null;
        target.personalNameTv = null;
        target.vBack = null;
        target.titleTv = null;
        target.userAvatarIv = null;
        target.addFrBtn = null;
        target.chatFilesTv = null;
        target.addPersonV = null;
    }

}
