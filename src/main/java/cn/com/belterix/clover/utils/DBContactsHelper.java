/*
 * Stores the signed-in account's contact tree as flat rows of the User table and rebuilds the tree
 * from them. saveAll flattens each ContactGroup depth-first into group-title rows and member rows
 * through ContactGroupHelper.unWrap. findAll reads the rows back with raw SQL and regroups them
 * through ContactGroupHelper.wrap. Most queries are scoped by the uid column set to the host id
 * from AppContext, so that host must be available before any call. Database errors are caught
 * inside each method and not passed to callers.
 */
package cn.com.belterix.clover.utils;

import android.content.res.Resources;
import android.database.Cursor;
import android.util.SparseArray;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.User;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class DBContactsHelper {

	private static DBContactsHelper instance = null;

	private DBContactsHelper() {
	}

	public static DBContactsHelper getInstance() {
		if (null == instance) {
			instance = new DBContactsHelper();
		}
		return instance;
	}

	/**
	 * All groups are flattened into one list so the rows are written by a single saveAll call,
	 * with no existence check like save has; a DbException is caught and dropped. unWrap sets uid
	 * and groupId on the caller's User objects in place.
	 */
	public void saveAll(List<ContactGroup> groupList) {
		AppContext context = AppContext.getInstance();
		DbUtils db = DbManager.getCloverDbUtils(context);
		String uid = context.getHost().getId();
		List<User> sources = new ArrayList<User>();
		for (ContactGroup group : groupList) {
			// unWrap reads none of the helper's fields and only appends to sources.
			new ContactGroupHelper().unWrap(sources, uid, group, null);
		}
		try {
			db.saveAll(sources);
		} catch (DbException e) {
		}
	}

	public List<ContactGroup> findAll() {
		AppContext context = AppContext.getInstance();
		DbUtils db = DbManager.getCloverDbUtils(context);
		String uid = context.getHost().getId();
		List<ContactGroup> list = null;
		List<User> userList = null;
		Cursor cursor = null;
		try {
			// The select's column order fixes the cursor indexes 0 to 10 read below, so adding or
			// reordering a column means shifting every getX index. uid is filtered on but not
			// read, so rebuilt users carry no uid.
			String sql = "select id,name,userId,role,isGroupTitle,groupId,gname,parentId,pgname,sortLetters,"
					+ "platuserid from tb_contact_user where uid = ?";
			cursor = db.getDatabase().rawQuery(sql, new String[] { uid });
			if (cursor != null && cursor.moveToFirst()) {
				userList = new ArrayList<User>();
				do {
					User user = new User();
					long id = cursor.getLong(0);
					String name = cursor.getString(1);
					long userId = cursor.getLong(2);
					String role = cursor.getString(3);
					int isGroupTitle = cursor.getInt(4);
					long groupId = cursor.getLong(5);
					String gname = cursor.getString(6);
					long parentId = cursor.getLong(7);
					String pgname = cursor.getString(8);
					String sortLetters = cursor.getString(9);
					String platuserid = cursor.getString(10);
					user.setId(id);
					user.setName(name);
					user.setUserId(userId);
					user.setRole(role);
					user.setGroupTitle(isGroupTitle == 1);
					user.setGroupId(groupId);
					user.setGname(gname);
					user.setParentId(parentId);
					user.setPgname(pgname);
					user.setSortLetters(sortLetters);
					user.setPlatuserid(platuserid);
					userList.add(user);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// With no rows, or when the query threw (swallowed above), the result is null rather than
		// an empty list.
		if (!CollectionUtils.isEmpty(userList)) {
			ContactGroupHelper helper = new ContactGroupHelper();
			list = helper.wrap(userList);
		}
		return list;
	}

	/**
	 * Inserts only when no row has this userId under the signed-in account.
	 */
	public void save(DbUtils db, User user) {
		// A DbException from either the count or the insert is printed and the user is not saved.
		try {
			WhereBuilder whereBuilder = WhereBuilder.b("userId", "=", user.getUserId())
					.and("uid", "=", AppContext.getInstance().getHost().getId());
			long count = db.count(User.class, whereBuilder);
			if (count == 0) {
				db.save(user);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public boolean isExist(String userId) {
		// Starts true, so a failed lookup reports the contact as existing.
		boolean isExist = true;
		try {
			String uid = AppContext.getInstance().getHost().getId();
			WhereBuilder where = WhereBuilder.b("userId", "=", userId);
			where.and("uid", "=", uid);
			DbUtils db = DbManager.getCloverDbUtils(null);
			User user = db.findFirst(User.class, where);
			if (null == user){
				isExist = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isExist;
	}

	public boolean isContactsExist(DbUtils db, String userId) {
		boolean isExist = true;
		try {
			// The argument is compared with the uid column, so this tells whether any row is
			// stored under that account id.
			WhereBuilder where = WhereBuilder.b("uid", "=", userId);
			User user = db.findFirst(User.class, where);
			if (null == user){
				isExist = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isExist;
	}

	public void delete(String uid) {
		try {
			String accountId = AppContext.getInstance().getHost().getId();
			// The parameter named uid is matched against the userId column, and the account id
			// against uid, so only this account's copy of that contact is removed.
			WhereBuilder where = WhereBuilder.b("userId", "=", uid).and("uid", "=", accountId);
			DbManager.getCloverDbUtils(AppContext.getInstance()).delete(User.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(DbUtils db, String uid) {
		try {
			// Matches only userId and the localized friends name, with no uid filter, so the row
			// goes from the friends group under every account in db; rows saved with a gname in
			// another language are not matched.
			String name = AppContext.getInstance().getResources().getString(R.string.friends_friends);
			WhereBuilder where = WhereBuilder.b("userId", "=", uid)
					.and("gname", "=", name);
			db.delete(User.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteAll() {
		AppContext context = AppContext.getInstance();
		DbUtils db = DbManager.getCloverDbUtils(context);
		String uid = context.getHost().getId();
		try {
			WhereBuilder where = WhereBuilder.b("uid", "=", uid);
			db.delete(User.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * list holds the seeded top-level groups in display order; nodes indexes groups by id narrowed
	 * to int and grows as wrap meets new ids.
	 */
	private class ContactGroupHelper {

		private List<ContactGroup> list;

		private SparseArray<ContactGroup> nodes = new SparseArray<ContactGroup>();

		public ContactGroupHelper() {
			list = new ArrayList<ContactGroup>();

			ContactItem host = AppContext.getInstance().getHost();
			Resources r = AppContext.getInstance().getResources();
			// Seeds the groups the host's type shows: type 5 gets ids 2, 4, 3; type 6 gets 5, 2,
			// 3, 4; types 4 and 7 get 5, 6, 4, 3. Any other type leaves both empty, so wrap
			// returns an empty list.
			switch (host.getType()) {
			case 5://家长
				ContactGroup cg_parent_classTeacher = new ContactGroup(r.getString(R.string.friends_classteacher),
						                            2);
				ContactGroup cg_parent_child = new ContactGroup(r.getString(R.string.friends_mychild),
                                                                4);
				ContactGroup cg_parent_parent = new ContactGroup(r.getString(R.string.friends_stuparents),
						                            3);
				list.add(cg_parent_classTeacher);
				list.add(cg_parent_child);
				list.add(cg_parent_parent);

				nodes.put(2, cg_parent_classTeacher);
				nodes.put(4, cg_parent_child);
				nodes.put(3, cg_parent_parent);
				break;
			case 6://学生
				ContactGroup cg_student_friend = new ContactGroup(r.getString(R.string.friends_friends), 
						                          5);
				ContactGroup cg_student_teacher = new ContactGroup(r.getString(R.string.friends_myteacher),
                                                                  2);
				ContactGroup cg_student_parent = new ContactGroup(r.getString(R.string.friends_myparent), 
						                         3);
				ContactGroup cg_student_child = new ContactGroup(r.getString(R.string.friends_mystudent), 
						                        4);
				list.add(cg_student_friend);
				list.add(cg_student_teacher);
				list.add(cg_student_parent);
				list.add(cg_student_child);

				nodes.put(5, cg_student_friend);
				nodes.put(2, cg_student_teacher);
				nodes.put(3, cg_student_parent);
				nodes.put(4, cg_student_child);

				break;
			case 4:
			case 7:
				ContactGroup cg_teacher_friend = new ContactGroup(r.getString(R.string.friends_friends), 
						                         5);
				ContactGroup cg_teacher_colleagoe = new ContactGroup(r.getString(R.string.friends_colleagoe), 
						                            6);
				ContactGroup cg_teacher_student = new ContactGroup(r.getString(R.string.view_note_publish_teacher_visual_for_my_student), 
						                          4);
				ContactGroup cg_teacher_parent = new ContactGroup(r.getString(R.string.friends_stuparents),
						                         3);
				list.add(cg_teacher_friend);
				list.add(cg_teacher_colleagoe);
				list.add(cg_teacher_student);
				list.add(cg_teacher_parent);

				nodes.put(5, cg_teacher_friend);
				nodes.put(6, cg_teacher_colleagoe);
				nodes.put(4, cg_teacher_student);
				nodes.put(3, cg_teacher_parent);

				break;
			}
		}

		/**
		 * Emits a title row for the group, then its members, then recurses into each child. For A
		 * with child B the order is title A, A's members, title B with parentId set to A's id and
		 * pgname to A's name, then B's members.
		 */
		public void unWrap(List<User> sources, String uid, ContactGroup group,
				ContactGroup parent) {
			User node = new User();
			node.setUid(uid);
			node.setGname(group.getName());
			if (parent != null) {
				node.setPgname(parent.getName());
				node.setParentId(parent.getId());
			}
			node.setGroupId(group.getId());
			node.setGroupTitle(true);
			sources.add(node);
			if (!CollectionUtils.isEmpty(group.getList())) {
				for (User user : group.getList()) {
					user.setUid(uid);
					user.setGroupId(group.getId());
					sources.add(user);
				}
			}
			if (!group.isLeaf()) {
				for (ContactGroup item : group.getChilds()) {
					unWrap(sources, uid, item, group);
				}
			}
		}

		/**
		 * Only groups in list are returned; a group made here is reachable only if a title row
		 * attached it under another group.
		 */
		public List<ContactGroup> wrap(List<User> users) {
			for (User user : users) {
				// Ids 1 to 6 are the fixed top-level groups: their title rows are dropped since
				// the constructor already built them, and their members go straight into the
				// seeded group.
				if (user.getGroupId() >= 1 && user.getGroupId() <= 6) {
					if (!user.isGroupTitle() && nodes.get((int)user.getGroupId()) != null) {
						// Rows whose id the host type did not seed, for example id 1 or 5 for
						// a parent, are skipped.
						ContactGroup group = nodes.get((int)user.getGroupId());
						List<User> userList = group.getList();
						if (userList == null) {
							userList = new ArrayList<User>();
							group.setList(userList);
						}
						userList.add(user);
					}
					continue;
				}
				// A title row links its group under its parent, creating either when first seen.
				// Member rows also create their group, so titles and members can come in any
				// order. Example: on a teacher account, a title with groupId 12 and parentId 5
				// hangs a new group 12 under the seeded friends group.
				if (user.isGroupTitle()) {
					ContactGroup childGroup = nodes.get((int)user.getGroupId());
					ContactGroup parentGroup = nodes.get((int) user.getParentId());
					if (childGroup == null) {
						childGroup = new ContactGroup(user.getGname(),
                                                                   user.getGroupId());
						nodes.put((int) user.getGroupId(), childGroup);
					}
					if (parentGroup == null) {
						parentGroup = new ContactGroup(user.getPgname(), user.getParentId());
						nodes.put((int) user.getParentId(), parentGroup);
					}
					parentGroup.addChild(childGroup);
				} else {
					ContactGroup node = nodes.get((int) user.getGroupId());
					if (node == null) {
						node = new ContactGroup(user.getGname(), user.getGroupId());
						nodes.put((int) user.getGroupId(), node);
					}
					List<User> userList = node.getList();
					if (userList == null) {
						userList = new ArrayList<User>();
					}
					userList.add(user);
					node.setList(userList);
				}
			}
			return list;
		}
	}
}
