/*
 * One notice receiver with an id, a name, a check state and its group and child positions, plus
 * pinyin forms of the name that are computed on first use and then cached.
 */
package cn.com.belterix.clover.model;

import android.text.TextUtils;

import cn.com.belterix.tweet.entity.Tag;

import com.tools.PinYinUtils;

public class ClassNoticeReceiver {
	private String id;
    private String name;
    private boolean isChecked;
    private int childPos;
    private int groupPos;
    private String nameQuanPin ;
    private String namePinYinHeadChar;
	public boolean isChecked() {
		return isChecked;
	}
	public int getChildPos() {
		return childPos;
	}
	public void setChildPos(int childPos) {
		this.childPos = childPos;
	}
	public int getGroupPos() {
		return groupPos;
	}
	public void setGroupPos(int groupPos) {
		this.groupPos = groupPos;
	}
    /**
     * An empty name gives "#". Otherwise PinYinUtils.getPinYinHeadChar(name) is computed once and
     * cached, and setName does not clear the cache.
     */
    public String getNameQuanPin(){
        return TextUtils.isEmpty(name) ? "#" :
                nameQuanPin!=null ? nameQuanPin :(nameQuanPin = PinYinUtils.getPinYinHeadChar(name)) ;
    }

    /**
     * Same caching as above, but the value comes from PinYinUtils.getPingYin.
     */
    public String getPinYinHeadChar() {
        return TextUtils.isEmpty(name) ? "#" :
                namePinYinHeadChar!=null ? namePinYinHeadChar :(namePinYinHeadChar = PinYinUtils.getPingYin(name)) ;
    }
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

    /**
     * Only the id and the name go into the Tag.
     */
    public Tag toTag(){
        Tag result = new Tag() ;
        result.setId(id);
        result.setTitle(name);
        return result ;
    }
}
