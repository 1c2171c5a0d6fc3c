/*
 * Points the group file screen at the class's file library and makes uploads go to the class.
 * readForum builds the forum from the host's class id in field 1, and newUpload adds the model id,
 * the upload URL and a classIds parameter to the base upload.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;

import com.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The files of the user's class: the library of the class group, the group of field 1 whose id is
 * the class id. Files are uploaded to the class's files.
 */
public class ClassFileView extends GroupFileView {

	@Override
	protected ForumDTO readForum(Intent intent) {
		String classId = app.getHost().getClassId();
		if (StringUtils.isEmpty(classId)) {
			// Without a class id no forum is built and null is returned.
			return null;
		}
		ForumDTO forum = new ForumDTO();
		// parseLong throws NumberFormatException for a class id that is not a number.
		forum.setId(Long.parseLong(classId));
		forum.setFieldId(1L);
		return forum;
	}

	@Override
	protected int getTitleRes() {
		return R.string.class_file_title;
	}

	@Override
	protected ClassFileDTO newUpload(File file) {
		ClassFileDTO dto = super.newUpload(file);
		// Starts from the base upload, then sets its model id, URL and parameters.
		dto.setModelId(RemoteJob.CLASS_FILE_MODE);
		dto.setUrl(Constants.buildUpLoadFileUrl(host, app.getHost().getId()));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classIds", forum.getId());
		dto.setParamas(params);
		return dto;
	}
}
