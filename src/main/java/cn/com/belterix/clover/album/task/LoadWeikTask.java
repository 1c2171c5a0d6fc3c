/*
 * Fetches the micro-lessons related to a user and converts them with TweetWeiKeDTO.getData. The
 * shape of the reply depends on AppContext.isNewStructCourse: either an object whose "list" field
 * holds the array, or a bare array.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.manager.dto.TweetWeiKeDTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 和我相关微课
 *
 */
public class LoadWeikTask extends BaseTask<String, ArrayList<TweetWeiKeDTO>>{

    public LoadWeikTask(Context mContext) {
        super(mContext);
    }

    @Override
    protected ArrayList<TweetWeiKeDTO> doInBackground(String... params) {
        ClassRoomApi service = new ClassRoomApiImpl();
        try {
            String classWeiKeJson = service.loadTaWeiKeItems(mContext, params);
            // A null reply, an empty array, a missing "list" field or any exception all end in an
            // empty list rather than null.
            if (classWeiKeJson != null) {
                if (AppContext.getInstance().isNewStructCourse()) {
                    JSONObject obj = new JSONObject(classWeiKeJson);
                    if (obj.has("list")) {
                        JSONArray jArray = obj.optJSONArray("list");
                        // The array is turned back into text because getData takes a JSON string.
                        if (jArray != null && jArray.length() > 0)
                            return TweetWeiKeDTO.getData(jArray.toString());
                    }
                }
                else {
                    JSONArray jArray = new JSONArray(classWeiKeJson);
                    if (jArray != null && jArray.length() > 0)
                        return TweetWeiKeDTO.getData(jArray.toString());
                }
            }
        }catch(Exception e){
            publishProgress(new AlbumConnectException(e.getMessage()));
        }
        return new ArrayList<TweetWeiKeDTO>();
    }
}
