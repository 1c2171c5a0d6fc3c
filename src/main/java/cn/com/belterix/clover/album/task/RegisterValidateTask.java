/*
 * Asks the server whether a mobile number or a username can be used, and parses the reply with
 * ResultBuilder into a Result. params[0] selects which check runs. Connection failures are
 * published as progress, and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RegisterApi;
import cn.com.belterix.clover.album.api.RegisterApiImpl;
import cn.com.belterix.clover.album.api.builder.ResultBuilder;

/**
 * 老版本注册验证用户名是否可用
 *
 */
public class RegisterValidateTask extends BaseTask<String, cn.com.belterix.clover.entity.Result>{

    public static final String VALIDATE_USER_NAME = "validate_user_name";
    public static final String VALIDATE_MOBILE = "validate_mobile";


    public RegisterValidateTask(Context mContext) {
        super(mContext);
    }

    @Override
    protected cn.com.belterix.clover.entity.Result doInBackground(String... params) {
        RegisterApi service = new RegisterApiImpl();
        String flag = params[0];
        // Any flag other than VALIDATE_MOBILE, including VALIDATE_USER_NAME, falls through to the
        // username check.
        if(VALIDATE_MOBILE.equals(flag)){
            try {
                String validateMobile;
                // A third param selects the validateMobile overload that takes two values;
                // otherwise only params[1] is sent.
                if(params.length > 2)
                    validateMobile = service.validateMobile(mContext, params[1], params[2]);
                else
                    validateMobile = service.validateMobile(mContext, params[1]);
                ResultBuilder builder = new ResultBuilder();
                return builder.build(validateMobile);
            } catch (AlbumConnectException e) {
                publishProgress(e);
            }
        }else{
            try {
                String validateMobile;
                validateMobile = service.validateUsername(mContext, params[1]);
                ResultBuilder builder = new ResultBuilder();
                return builder.build(validateMobile);
            } catch (AlbumConnectException e) {
                publishProgress(e);
            }
        }
        return null;
    }

}
