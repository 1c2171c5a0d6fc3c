/*
 * Serializable record of one activity as the feed sends it, with its cover and attached pictures,
 * convertible to the list-item bean.
 */
package cn.com.belterix.tweet.model;

import cn.com.belterix.clover.bean.ActivityListItemBean;

import com.google.gson.Gson;
import com.media.FoxBitmap;

import java.io.Serializable;
import java.util.List;

/**
 * The activity a feed item about attending or joining an activity points to.
 */
public class ClassActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long uid;
	private int type;
	private String title;
	private String description;
	private String location;
	private String start;
	private String end;
	private String roles;
	private String publisher;
	private int attends;
	private FoxBitmap cover;
	private List<FoxBitmap> attachLists;

	/**
	 * The same activity as the activity screens take it; the fields carry over by name.
	 */
	public ActivityListItemBean toActivityListItemBean() {
		Gson gson = new Gson();
		// Goes through JSON text: fields with no match in the bean are dropped, bean fields with
		// no match keep what construction gave them, and a matching name with an unfit type makes
		// Gson throw.
		return gson.fromJson(gson.toJson(this), ActivityListItemBean.class);
	}
}
