/*
 * A read-only homework detail, parsed by Gson in HomeWorkImpl.loadHomeWorkContent. Besides the
 * HTML content, it holds publish info, the submit, correct and student counts, the attachments in
 * resList, and an optional reference answer given as text plus referenceAnswerAttachs.
 */
package cn.com.belterix.clover.manager.homeworkdto;

import java.util.ArrayList;

/**
 * A homework's content as the detail screen shows it. A non-empty message means the homework is
 * gone; end is the deadline text, "-1" when there is none.
 */
public class HomeWorkContentDTO {

	private String message;
	/** "english_read" or "ordinary" */
	private String homeworkType;
	/** JSON of the text to read aloud */
	private String readResource;
	private String end;
	private boolean canEndUp;
	/**
	 * submitCount, correctCount and stdCount are plain counts taken from the reply; nothing here
	 * computes them.
	 */
	private int submitCount;
	private int correctCount;
	private int stdCount;
	private ArrayList<HomeWorkAttachDTO> resList;
	/** seconds */
	private long publishDate;
	private String publishName;
	private String publishUid;
	/** HTML */
	private String content;
	/** 1 when the host's child or the host has submitted */
	private int isAnswered;
	/** the full mark; empty when the homework is not scored */
	private String score;
	/**
	 * The reference answer text. Its attachments are kept separately, in referenceAnswerAttachs.
	 */
	private String referenceAnswer;
	private ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs;

	public String getMessage() {
		return message;
	}

	public String getHomeworkType() {
		return homeworkType;
	}

	public String getReadResource() {
		return readResource;
	}

	public String getEnd() {
		return end;
	}

	public boolean isCanEndUp() {
		return canEndUp;
	}

	public int getSubmitCount() {
		return submitCount;
	}

	public int getCorrectCount() {
		return correctCount;
	}

	public int getStdCount() {
		return stdCount;
	}

	public ArrayList<HomeWorkAttachDTO> getResList() {
		return resList;
	}

	public long getPublishDate() {
		return publishDate;
	}

	public String getPublishName() {
		return publishName;
	}

	public String getPublishUid() {
		return publishUid;
	}

	public String getContent() {
		return content;
	}

	public int getIsAnswered() {
		return isAnswered;
	}

	public String getScore() {
		return score;
	}

	public String getReferenceAnswer() {
		return referenceAnswer;
	}

	public ArrayList<HomeWorkAttachDTO> getReferenceAnswerAttachs() {
		return referenceAnswerAttachs;
	}
}
