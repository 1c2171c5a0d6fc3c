/*
 * Decodes a JSON array into a list of JoinClassModel, rethrowing any Gson error as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.JoinClassModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * @uml.dependency   supplier="cn.com.belterix.clover.album.model.JoinClassModel"
 */
public class JoinClassJsonBuilder extends JsonBuilder<List<JoinClassModel>> {

	/**
	 * Hides the inherited protected gson; build parses with this instance.
	 */
	Gson gson = new Gson();
	
    @Override
    public List<JoinClassModel> build(String jsonString ) throws AlbumConnectException {
        try {
            // The TypeToken keeps JoinClassModel as the element type past erasure.
            List<JoinClassModel> etschools = gson.fromJson(jsonString,new TypeToken<List<JoinClassModel>>(){}.getType());
            return etschools;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }

}
