/*
 * Binds the six fields of PasscodeResetActivity to views with matching ids, and nulls them again
 * on unbind. These are the account and code inputs, the role spinner, the tip, the displayed code
 * and its refresh control. Each field is looked up as a required view and then cast to its
 * declared type, and the quoted string names the field in any error.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class PasscodeResetActivity$$ViewBinder<T extends cn.com.belterix.clover.view.PasscodeResetActivity>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder,
                     final T target, Object source) {
        View view;
        // Each lookup-and-cast pair is independent. A new bound field needs a matching pair here
        // and a null assignment in unbind.
        view = finder.findRequiredView(source, R.id.id_user_account, "field 'id_user_account'");
        target.id_user_account = finder.castView(view, R.id.id_user_account, "field 'id_user_account'");
        view = finder.findRequiredView(source, R.id.id_role_chose, "field 'id_role_chose'");
        target.id_role_chose = finder.castView(view, R.id.id_role_chose, "field 'id_role_chose'");
        view = finder.findRequiredView(source, R.id.tv_tip, "field 'tv_tip'");
        target.tv_tip = finder.castView(view, R.id.tv_tip, "field 'tv_tip'");
        view = finder.findRequiredView(source, R.id.id_auth_code, "field 'id_auth_code'");
        target.id_auth_code = finder.castView(view, R.id.id_auth_code, "field 'id_auth_code'");
        view = finder.findRequiredView(source, R.id.id_auth_code_change, "field 'id_auth_code_change'");
        target.id_auth_code_change = finder.castView(view, R.id.id_auth_code_change, "field 'id_auth_code_change'");
        view = finder.findRequiredView(source, R.id.id_input_auth_code, "field 'id_input_auth_code'");
        target.id_input_auth_code = finder.castView(view, R.id.id_input_auth_code, "field 'id_input_auth_code'");
    }

    @Override
    public void unbind(final T target) {
        // Only the field references are cleared; the views themselves and their listeners stay as
        // they are.
        target.id_user_account = null;
        target.id_role_chose = null;
        target.tv_tip = null;
        target.id_auth_code = null;
        target.id_auth_code_change = null;
        target.id_input_auth_code = null;
    }
}
