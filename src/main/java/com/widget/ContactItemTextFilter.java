/*
 * Filters a contact list by a search key, keeping each contact whose name or one of its three
 * pinyin forms contains the key, ignoring case.
 */
package com.widget;

import cn.com.belterix.clover.model.ContactItem;

import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactItemTextFilter implements SelectorSearchView.TextFilter<ContactItem>{
	
	List<ContactItem> source;
	
	public ContactItemTextFilter(List<ContactItem> source){
		// A null source becomes an empty list, so filter then returns an empty result instead of
		// failing.
		if(source != null)
			this.source = source;
		else
			this.source = new ArrayList<ContactItem>(0);
	}

	@Override
	public List<ContactItem> filter(String key){
		List<ContactItem> tmp = new ArrayList<ContactItem>();
		for(ContactItem item:source){
			if(filter(item, key)){
				tmp.add(item);
			}
		}
		return tmp;
	}

	private boolean filter(ContactItem item, String str) {
		// A contact that lacks any of the four name fields never matches.
		if(item.getNameFirstPinYin()==null||item.getName()==null||item.getNameQuanPin()==null||item.getNamePinyin()==null)
			return false;
		String match = str;
		if(!StringUtils.isEmpty(match)){
			match = str.toLowerCase(Locale.ENGLISH);
		}
		// Lower-casing with Locale.ENGLISH keeps matching independent of the device locale's case
		// rules.
		return item.getNameFirstPinYin().toLowerCase(Locale.ENGLISH).contains(match) || item.getName().toLowerCase(Locale.ENGLISH).contains(match) ||
				item.getNameQuanPin().toLowerCase(Locale.ENGLISH).contains(match) || item.getNamePinyin().toLowerCase(Locale.ENGLISH).contains(match);
	}

}
