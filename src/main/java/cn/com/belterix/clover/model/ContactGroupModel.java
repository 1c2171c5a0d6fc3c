/*
 * Walks the contact group tree held by AppContext, either clearing the checked flags of each group
 * and user it reaches or collecting the checked users into comma-joined id and name strings. Both
 * walks are depth first: a group's own user list is handled before its children, and children are
 * visited only when the group is not a leaf. getSelectedUidsAndNames reads the same user flags
 * that resetAllStatus clears, so after a reset it returns null until users are checked again.
 */
package cn.com.belterix.clover.model;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;

import com.utils.CollectionUtils;

import java.util.List;

public class ContactGroupModel {
	
	/**
	 * 重置数据状态
	 */
	public void resetAllStatus(){
		// Only the top-level groups come from AppContext; nested groups are reached through the
		// recursion in resetGroupStatus.
		List<ContactGroup> groupList = AppContext.getInstance().getGroupList();
		for(ContactGroup group : groupList){
			resetGroupStatus(group);
		}
	}

	/**
	 * 重置分组状态
	 * @param group
	 */
	public  void resetGroupStatus(ContactGroup group){
		group.setCheckedCount(0);
		group.setChecked(false);
		if(!CollectionUtils.isEmpty(group.getList())){
			group.setCheckedCount(0);
			for(User user : group.getList()){
				resetUserStatus(user);
			}
		}
		// Children are descended into only when isLeaf is false, so a group marked as a leaf keeps
		// any children's flags as they were.
		if(!group.isLeaf()){
			for(ContactGroup item : group.getChilds()){
				resetGroupStatus(item);
			}
		}
	}
	/**
	 * 重置非选中状态
	 * @param user
	 */
	public void resetUserStatus(User user){
		user.setChecked(false);
		user.setHas(false);
	}
	
	/**
	 * 获取选中的用户Ids和name
	 * @return
	 */
	public String[] getSelectedUidsAndNames() {
		List<ContactGroup> groupList = AppContext.getInstance().getGroupList();
		StringBuffer uids = new StringBuffer("");
		StringBuffer names = new StringBuffer("");
		for(ContactGroup group : groupList) {
			getCheckedUserFromGroup(uids, names, group);
		}
		
		// No checked user yields null rather than an empty pair, so callers must test for null.
		// Otherwise index 0 holds ids and index 1 holds names in matching order; checked users 12
		// "Li" and 34 "Wang" give {"12,34", "Li,Wang"}.
		String[] uidsAndNames = null;
		if (uids.length()>0) {
			uidsAndNames = new String[2];
			uidsAndNames[0] = uids.toString();
			uidsAndNames[1] = names.toString();
		}
	
		return uidsAndNames;
	}
	
	/**
	 * Both buffers are shared across the whole recursion, so ids from earlier groups already count
	 * when later groups check for repeats.
	 */
	private void getCheckedUserFromGroup(StringBuffer uids, StringBuffer names, ContactGroup group) {
		if(!CollectionUtils.isEmpty(group.getList())) {
			for (User user : group.getList()) {
				// The snapshot is taken for each user before any append, so it includes every id
				// added so far.
				String uuids = uids.toString();
				if(user.isChecked()) {
					// The check matches whole ids within the comma-joined list, so an id such as
					// 12 is not confused with 123. Duplicates of one user across groups are
					// dropped by the same test.
					if(TextUtils.isEmpty(uuids) || !("," + uuids + ",").contains("," + String.valueOf(user.getUserId()) + ",") ) {
						// The first id is written without a separator, so the list never starts
						// with a comma.
						if (uids.length()==0) {
							uids.append(user.getUserId());
							names.append(user.getName());
						} else {
							uids.append(","+user.getUserId());
							names.append(","+user.getName());
						}
					}
				}
			}
		}
		if (!group.isLeaf()) {
			for (ContactGroup item : group.getChilds()) {
				getCheckedUserFromGroup(uids, names, item);
			}
		}
	}
	
}
