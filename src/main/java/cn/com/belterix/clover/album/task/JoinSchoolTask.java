/*
 * Joins the signed-in user to a school and, when the server confirms, records the school id on the
 * local account row. doInBackground sends the request and parses the reply with
 * JoinSchoolResultBuilder, then calls saveSchoolId only when the result reports success. A
 * connection failure is published as progress, and the task returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RegisterApi;
import cn.com.belterix.clover.album.api.RegisterApiImpl;
import cn.com.belterix.clover.album.api.builder.JoinSchoolResultBuilder;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.JoinSchoolResult;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

/**
 * 加入学校
 *
 */
public class JoinSchoolTask extends BaseTask<String, JoinSchoolResult>{

    public JoinSchoolTask(Context mContext) {
        super(mContext);
    }

    @Override
    protected JoinSchoolResult doInBackground(String... schoolId) {
        RegisterApi service = new RegisterApiImpl();
        JoinSchoolResult result = null;
        try{
            // The whole varargs array is sent with the request, but only its first element is
            // stored locally.
            String json = service.joinSchoolById(mContext, schoolId);
            JoinSchoolResultBuilder builder = new JoinSchoolResultBuilder();
            result = builder.build(json);
            if(result.isSuccess()){
                saveSchoolId(schoolId[0]);
            }
        }catch(AlbumConnectException e){
            publishProgress(e);
        }
        return result;
    }

    private void saveSchoolId(String schoolId){
        // Nothing is written when the host has no id or when no Account row has a matching userId.
        String uid = AppContext.getInstance().getHost().getId();
        if(uid != null){
            DbUtils db = DbManager.getCloverDbUtils(mContext);
            WhereBuilder whereBuilder = WhereBuilder.b("userId", "=", uid);
            try {
                Account account = db.findFirst(Account.class, whereBuilder);
                if(account != null){
                    account.setSchoolId(schoolId);
                    db.update(account);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
