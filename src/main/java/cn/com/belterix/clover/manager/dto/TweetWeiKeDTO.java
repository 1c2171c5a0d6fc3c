/*
 * A section of micro-lessons, with public fields and a static helper that parses a JSON array of
 * sections.
 */
package cn.com.belterix.clover.manager.dto;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the micro-lesson list: a title and the lessons under it.
 */
public class TweetWeiKeDTO {

	public String name;
	public List<WeiKeDTO> datas;

	/**
	 * Parses a JSON array of sections.
	 */
	public static ArrayList<TweetWeiKeDTO> getData(String json) {
		// The anonymous TypeToken subclass keeps the generic type ArrayList<TweetWeiKeDTO> at
		// runtime, so Gson builds real TweetWeiKeDTO elements instead of maps. A new Gson is
		// created on each call.
		return new Gson().fromJson(json, new TypeToken<ArrayList<TweetWeiKeDTO>>() {
		}.getType());
	}
}
