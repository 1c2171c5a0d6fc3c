/*
 * A page of works. Each Opus is read-only except praise and love, whose setters match the two
 * fields OpusPraise returns, so a row can take those values in place.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * A page of an activity's works or achievements.
 */
public class OpusListBean extends MsgResult {

	private List<Opus> list;

	public List<Opus> getList() {
		return list;
	}

	/**
	 * One uploaded work: its id (the module id liking and deleting use), its uploader, the file
	 * (resource id, name, suffix), its likes and whether the user likes it; dateline in seconds.
	 */
	public static class Opus {
		/**
		 * A String, unlike the long uid of the uploader.
		 */
		private String id;
		private long uid;
		private String name;
		private String resourceId;
		private String resName;
		private String suffix;
		/**
		 * Stays as received until setPraise overwrites it.
		 */
		private int praise;
		private boolean love;
		/**
		 * Multiply by 1000 for milliseconds before building a Date; for example, 60 becomes 60000.
		 */
		private long dateline;

		public String getId() {
			return id;
		}

		public long getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		public String getResourceId() {
			return resourceId;
		}

		public String getResName() {
			return resName;
		}

		public String getSuffix() {
			return suffix;
		}

		public int getPraise() {
			return praise;
		}

		public void setPraise(int praise) {
			this.praise = praise;
		}

		public boolean isLove() {
			return love;
		}

		public void setLove(boolean love) {
			this.love = love;
		}

		public long getDateline() {
			return dateline;
		}
	}
}
