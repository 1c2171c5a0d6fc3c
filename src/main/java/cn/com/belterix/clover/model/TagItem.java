/*
 * Wraps a Tag with UI state: a selected flag, an enabled flag that starts true, an optional list
 * of classes, a grade name and a linked object of any type. Constructors build it from a class
 * bean, from an existing Tag, or from a title with a generated id. Equality and hashing use only
 * the id, so items that share an id count as one in sets and in list contains checks, whatever
 * their title or selection.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.album.model.ClassList;
import cn.com.belterix.tweet.entity.Tag;

import com.utils.StringUtils;

import java.util.List;

public class TagItem extends Tag{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 当前对象是否被选中
	 */
	private boolean isSelected;
	/**
	 * 当前对象是否被禁用
	 */
	private boolean enabled = true;
	
	/**
	 * 该分类下的班级
	 */
	private List<ClassNoticeReceiver> clazzs;
	
	/**
	 * 所属节点的名称
	 */
	private String gradeName; 
	
	/**
	 * 关联的对象
	 */
	public Object obj;
	
	public TagItem(ClassList.ClassBean classbean){
		this.setId(classbean.getClassId());
		this.setTitle(classbean.getClassName());
		// The class code is stored as the tag's level.
		this.setLevel(classbean.getClassCode());
	}
	
	public TagItem(Tag tag){
		this.setId(tag.getId());
		this.setTitle(tag.getTitle());
		this.setSelected(false);
	}
	
	public TagItem(Tag tag, boolean selected){
		this.setId(tag.getId());
		this.setTitle(tag.getTitle());
		this.setSelected(selected);
		// Of the constructors, only this one copies num from the tag.
		this.setNum(tag.getNum());
	}
	
	public TagItem(String title){
		// A fresh UUID per item means two items built from the same title are never equal.
		this.setId(StringUtils.getUUID());
		this.setTitle(title);
		this.setSelected(false);
	}
	
	public TagItem(String title, Object obj) {
		this.setId(StringUtils.getUUID());
		this.setTitle(title);
		this.setSelected(false);
		this.obj = obj;
	}
	public TagItem(String id, String title){
		this.setId(id);
		this.setTitle(title);
		// Only this constructor sets the name along with the title.
		this.setName(title);
		this.setSelected(false);
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o){
			return true;
		}
		if(null == o || getClass() != o.getClass()){
			return false;
		}
		TagItem tagItem = (TagItem) o;
		// Only ids are compared; title, selection and enabled state play no part.
		if(getId().equals(tagItem.getId())){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 31 + (getId() == null ? 0 : getId().hashCode());
	}

	public List<ClassNoticeReceiver> getClazzs() {
		return clazzs;
	}

	public void setClazzs(List<ClassNoticeReceiver> clazzs) {
		this.clazzs = clazzs;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
}
