package cn.com.belterix.clover.view;

import android.content.Intent;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.ForumDTO;

import com.utils.StringUtils;

/**
 * The files of the user's class: the library of the class group, the group of field 1 whose id is
 * the class id.
 */
public class ClassFileView extends GroupFileView {

	@Override
	protected ForumDTO readForum(Intent intent) {
		String classId = app.getHost().getClassId();
		if (StringUtils.isEmpty(classId)) {
			return null;
		}
		ForumDTO forum = new ForumDTO();
		forum.setId(Long.parseLong(classId));
		forum.setFieldId(1L);
		return forum;
	}

	@Override
	protected int getTitleRes() {
		return R.string.class_file_title;
	}
}
