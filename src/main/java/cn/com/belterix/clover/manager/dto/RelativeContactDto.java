/*
 * A read-only recipient row. toContact copies id, name and role into a new ContactItem on every
 * call, so changes to the result never reach this object.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.clover.model.ContactItem;

/**
 * A possible recipient of a note.
 */
public class RelativeContactDto {

	private String id;
	private String name;
	private String role;

	public ContactItem toContact() {
		ContactItem contact = new ContactItem();
		contact.setId(id);
		contact.setName(name);
		contact.setRole(role);
		return contact;
	}
}
