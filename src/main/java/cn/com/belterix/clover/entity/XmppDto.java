/*
 * Read-only holder of the XmppBean entries in an upload reply; the list is returned as stored.
 */
package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Reply of an attachment upload.
 */
public class XmppDto {
	private List<XmppBean> resourceList;

	public List<XmppBean> getResourceList() {
		return resourceList;
	}
}
