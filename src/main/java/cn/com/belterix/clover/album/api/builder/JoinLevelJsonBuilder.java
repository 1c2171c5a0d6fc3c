/*
 * Parses a JSON array into a list of JoinLevelModel with Gson and rethrows any failure as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.JoinLevelModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * @uml.dependency   supplier="cn.com.belterix.clover.album.model.JoinLevelModel"
 */
public class JoinLevelJsonBuilder extends JsonBuilder<List<JoinLevelModel>> {

	/**
	 * Hides the protected gson inherited from JsonBuilder.
	 */
	Gson gson = new Gson();
	
    @Override
    public List<JoinLevelModel> build(String jsonString ) throws AlbumConnectException {
        try {
            // The anonymous TypeToken subclass records List<JoinLevelModel>, so Gson builds typed
            // elements.
            List<JoinLevelModel> etschools = gson.fromJson(jsonString,new TypeToken<List<JoinLevelModel>>(){}.getType());
            return etschools;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

}
