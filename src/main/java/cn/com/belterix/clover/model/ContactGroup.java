/*
 * Tree node for contacts: each group has user members in list and optional child groups, and
 * addChild sets the parent links. getCount counts the distinct user ids in the whole subtree and
 * caches them in uids until resetCount is called. forceRefreshCheckCount counts checked users that
 * are not marked isHas, counting each id once. Equality and hash use only the name, so two groups
 * with the same name are equal whatever their ids.
 */
package cn.com.belterix.clover.model;

import com.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * children contactGroup of this contactGroup
	 */
	private List<ContactGroup> childs;

	/**
	 * members of this contactGroup
	 */
	private List<User> list = new ArrayList<>(0);

	/**
	 * id of the parent contactGroup
     */
	private long parentId;
	/**
	 * contactGroup or user name
	 */
	private String name;
	/**
	 * contactGroup or user id
     */
	private long id;
	/**
	 * Back reference set by addChild.
	 */
	private ContactGroup mParent;
	private boolean isLoaded;
	private String platuserid;
	/**
	 * isUser() is true only when this value is 1.
	 */
	private int isUser ;
	public String getPlatuserid() {
		return platuserid;
	}

	public void setPlatuserid(String platuserid) {
		this.platuserid = platuserid;
	}

	public boolean isUser() {
		return isUser == 1 ;
	}

	public void setUser(int isUser) {
		this.isUser = isUser;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setLoaded(boolean isLoaded){
		this.isLoaded = isLoaded ;
	}

	private boolean isChecked;
	private int checkedCount;

	public ContactGroup(){ }

	public ContactGroup(String name){
		this.name = name ;
	}
	public ContactGroup(String name,long id){
		this.name = name ;
		this.id = id ;
	}

	public ContactGroup(String name,List<User> list){
		this.name = name ;
		this.list = list ;
	}

	public ContactGroup(String name,List<User> list,long id){
		this.name = name ;
		this.list = list ;
		this.id = id ;
	}

    public void resetCount(){
        if(uids!=null){
			uids.clear();
			uids = null ;
        }
    }

	/**
	 * The walk covers the members and then the children: users 1 and 2 here plus users 2 and 3 in
	 * a child give 3.
	 */
	public int getCount(){
		if(uids!=null)
			return uids.size() ;
		uids = new ArrayList<>();
		initCount(this);
		return uids.size() ;
	}

	/**
	 * With a cache, the id is added or removed without a duplicate check; without one, a full
	 * recount is done and both arguments are ignored.
	 */
	public void refreshCount(long id,boolean isAddOrDel){
		if(uids!=null) {
			if(isAddOrDel)uids.add(id);
			else uids.remove(id);
		}else{
			uids = new ArrayList<>() ;
			initCount(this);
		}
	}

	private void initCount(ContactGroup contactGroup){
		if(contactGroup.getList()!=null) {
			for(User u : contactGroup.getList()){
				if(!uids.contains(u.getUserId()))
					uids.add((Long) u.getUserId());
			}
		}

		// isLeaf only means the child list is null; an empty child list is walked and adds
		// nothing.
		if(!contactGroup.isLeaf()){
			for(ContactGroup g : contactGroup.getChilds()){
				initCount(g);
			}
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setChilds(List<ContactGroup> childs){
		this.childs = childs ;
	}

	public List<ContactGroup> getChilds(){
		return childs ;
	}

	public boolean isLeaf(){
		return childs == null ;
	}

	public ContactGroup getParent() {
		return mParent;
	}

	public void setParent(ContactGroup parent) {
		mParent = parent;
	}

	/**
	 * The child's parentId is copied from this id when it is added, so changing the id later does
	 * not update existing children.
	 */
	public void addChild(ContactGroup child) {
		if (childs == null) {
			childs = new ArrayList<ContactGroup>();
		}
		child.setParent(this);
		child.setParentId(this.id);
		childs.add(child);
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<User> getList() {
		return list;
	}

	public void setList(List<User> list) {
		this.list = list;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	private ContactGroup getOuterType() {
		return this;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
        ContactGroup other = (ContactGroup) obj;
		if (name == null) {
            return other.name == null;
		}
        return name.equals(other.name);
    }

	/**
	 * Adds or removes one checked item; the count never drops below 0.
	 */
	public int getCheckCount(boolean isChecked){
		if (isChecked) {
			checkedCount++;
		}else if(checkedCount > 0){
			checkedCount--;
		}
		return checkedCount;
	}

	/**
	 * Running total shared by the recursive getCheckCount. Only forceRefreshCheckCount resets it,
	 * so calling getCheckCount directly adds to the previous total.
	 */
	public int sgCount ;

	public int forceRefreshCheckCount(){
		sgCount = 0 ;
		List<Long> suids = new ArrayList<>() ;
		getCheckCount(suids, this) ;
		return sgCount ;
	}

	private List<Long> uids ;

	public int getCheckCount(List<Long> suids,ContactGroup contactGroup){
		if(!CollectionUtils.isEmpty(contactGroup.getList())) {
			// The loop runs over a copy, so changes to the member list during the walk do not
			// disturb the iteration.
			List<User> users = new ArrayList<>(contactGroup.getList());
			for(User u : users){
				// Users marked isHas, unchecked users and ids already recorded in suids are
				// skipped.
				if(!u.isHas() && u.isChecked() && !suids.contains(u.getUserId())){
					sgCount ++ ;
					suids.add(u.getUserId()) ;
				}
			}
		}

		if(!contactGroup.isLeaf()){
			List<ContactGroup> cgs = new ArrayList<>(contactGroup.getChilds()) ;
			for(ContactGroup g : cgs){
				getCheckCount(suids, g) ;
			}
		}
		return sgCount ;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
}
