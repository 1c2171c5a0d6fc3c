/*
 * Extends MsgResult with data for a preload response: forum entries, ad entries, a notice
 * configuration and notice-center details. Those details sit in the inner NoticeCenterBean, which
 * holds a token, two host strings, a message, a count and a tip flag.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.Advertisement;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.model.NativeSetting;

import java.util.List;

public class PreloadBean extends MsgResult {
    private List<ForumDTO> forumList;
    /**
     * Holds a single NoticeCenterBean object, not a java.util.Map, despite the name.
     */
    private NoticeCenterBean noticeCenterMap;
    private List<Advertisement> adsList;
    private NativeSetting noticeConfig;
   

	public List<ForumDTO> getForumList() {
		return forumList;
	}

	public void setForumList(List<ForumDTO> forumList) {
		this.forumList = forumList;
	}

	public NoticeCenterBean getNoticeCenterMap() {
		return noticeCenterMap;
	}

	public void setNoticeCenterMap(NoticeCenterBean noticeCenterMap) {
		this.noticeCenterMap = noticeCenterMap;
	}

	public List<Advertisement> getAdsList() {
		return adsList;
	}

	public void setAdsList(List<Advertisement> adsList) {
		this.adsList = adsList;
	}

	public NativeSetting getNoticeConfig() {
		return noticeConfig;
	}

	public void setNoticeConfig(NativeSetting noticeConfig) {
		this.noticeConfig = noticeConfig;
	}

    /**
     * A non-static inner class, so each instance belongs to an enclosing PreloadBean; code outside
     * must create it with an expression like outer.new NoticeCenterBean().
     */
    public class NoticeCenterBean{
    	private String token;
    	/**
    	 * Defaults to false and is read through isTipFlag.
    	 */
    	private boolean tipFlag;
    	private String schoolhost;
    	private String districthost;
    	private AppMsg message;
    	/**
    	 * Defaults to 0 when never set, so a caller cannot tell an unset count from a real zero.
    	 */
    	private int count;
		public String getToken() {
			return token;
		}
		public void setToken(String token) {
			this.token = token;
		}
		
		public String getSchoolhost() {
			return schoolhost;
		}
		public void setSchoolhost(String schoolhost) {
			this.schoolhost = schoolhost;
		}
		public String getDistricthost() {
			return districthost;
		}
		public void setDistricthost(String districthost) {
			this.districthost = districthost;
		}
		public AppMsg getMessage() {
			return message;
		}
		public void setMessage(AppMsg message) {
			this.message = message;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public boolean isTipFlag() {
			return tipFlag;
		}
		public void setTipFlag(boolean tipFlag) {
			this.tipFlag = tipFlag;
		}
    	
    }

	
}
