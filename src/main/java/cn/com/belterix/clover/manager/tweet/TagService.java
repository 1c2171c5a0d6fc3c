/*
 * Declares one lookup: the classes that belong to a teacher, returned as tags for feed items. It
 * throws HttpException when the request fails.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.exception.HttpException;

import java.util.List;

/**
 * Tags a teacher can put on feed items: the teacher's classes.
 */
public interface TagService {

	List<CCTagDTO> loadClassroomsOfTeacher(String uid, Context context) throws HttpException;
}
