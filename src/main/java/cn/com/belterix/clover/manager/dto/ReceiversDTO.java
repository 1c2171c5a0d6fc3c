/*
 * Splits the receivers into the clazz and friend lists of ContactDTO rows. Both lists are only
 * read here.
 */
package cn.com.belterix.clover.manager.dto;

import java.util.List;

/**
 * The message receivers, in classes and friends.
 */
public class ReceiversDTO {

	private List<ContactDTO> clazz;
	private List<ContactDTO> friend;

	public List<ContactDTO> getClazz() {
		return clazz;
	}

	public List<ContactDTO> getFriend() {
		return friend;
	}
}
