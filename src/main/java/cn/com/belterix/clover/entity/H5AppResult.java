/*
 * Holds the apps-tab reply: a token, the two host strings and a list of ClassApp entries. Nothing
 * here sets the fields. getList() returns the stored list itself, so changing that list changes
 * this object.
 */
package cn.com.belterix.clover.entity;

import java.util.ArrayList;

/**
 * Apps of the apps tab with the school and district leXue hosts and their token.
 */
public class H5AppResult {
	private String token;
	private String schoolhost;
	private String districthost;
	private ArrayList<ClassApp> list;

	public String getToken() {
		return token;
	}

	public String getSchoolhost() {
		return schoolhost;
	}

	public String getDistricthost() {
		return districthost;
	}

	public ArrayList<ClassApp> getList() {
		return list;
	}
}
