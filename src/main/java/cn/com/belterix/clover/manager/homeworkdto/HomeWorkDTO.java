/*
 * A homework list row, parsed by Gson in HomeWorkImpl.loadHomeWorks. Only readed has a setter, so
 * marking a row as read changes just this in-memory field.
 */
package cn.com.belterix.clover.manager.homeworkdto;

/**
 * A row of the homework list.
 */
public class HomeWorkDTO {

	private String id;
	/** 1 when starred */
	private int star;
	/**
	 * stdCount is a string while submitCount is an int, so comparing them needs a parse first.
	 */
	private String stdCount;
	private int submitCount;
	private int hasCorrected;
	private int readed;
	private String content;
	private String publishName;
	/** seconds */
	private long publishDate;

	public String getId() {
		return id;
	}

	public int getStar() {
		return star;
	}

	public String getStdCount() {
		return stdCount;
	}

	public int getSubmitCount() {
		return submitCount;
	}

	public int getHasCorrected() {
		return hasCorrected;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public int getReaded() {
		return readed;
	}

	public String getContent() {
		return content;
	}

	public String getPublishName() {
		return publishName;
	}

	public long getPublishDate() {
		return publishDate;
	}
}
