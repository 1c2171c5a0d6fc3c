/*
 * A named group of notice receivers with its own check state and checked count, which can be
 * turned into a Tag for display.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.tweet.entity.Tag;

import java.util.ArrayList;

public class ClassNoticeGroup {
	private String id;
    private String name;
    private int checkedCount;
    private boolean isChecked;
    private ArrayList<ClassNoticeReceiver> list;
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getCheckedCount() {
		return checkedCount;
	}
	public void setCheckedCount(int checkedCount) {
		this.checkedCount = checkedCount;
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
	public ArrayList<ClassNoticeReceiver> getList() {
		return list;
	}
	public void setList(ArrayList<ClassNoticeReceiver> list) {
		this.list = list;
	}

    /**
     * The Tag count is the number of receivers, or 0 when the list is null; checkedCount and the
     * check state are not carried over.
     */
    public Tag toTag(){
        Tag result = new Tag() ;
        result.setId(getId());
        result.setTitle(getName());
        result.setNum(list != null ? list.size() : 0);
        return result ;
    }
}
