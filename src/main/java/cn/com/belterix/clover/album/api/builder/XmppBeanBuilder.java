/*
 * Converts XmppBean to and from JSON with the inherited gson; unlike the other builders, build
 * lets Gson exceptions propagate unwrapped.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.entity.XmppBean;

public class XmppBeanBuilder extends JsonBuilder<XmppBean> {

	@Override
	public XmppBean build(String jsonString) {
		XmppBean bean = gson.fromJson(jsonString, XmppBean.class);
		return bean;
	}

	public String parse(XmppBean bean) {
		return gson.toJson(bean);
	}
}
