/*
 * A serializable record of one student's submitted work and its correction, parsed by Gson in
 * HomeWorkImpl.loadHomeWorkAttach. It carries two attachment lists, answer and answers, and both
 * have setters so one can be copied into the other. The correction state is spread across
 * hasCorrected, excellent, backReason, the text comment, audioComment, and the score pair myScore
 * and score.
 */
package cn.com.belterix.clover.manager.homeworkdto;

import com.media.FoxAudio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A student's submitted work with its correction. The work's attachments come as answer from one
 * call and as answers from another; the screens mirror one into the other. dateline is in
 * seconds.
 */
public class HWStudentWorksDTO implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable for as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	/** the work's id */
	private String stuHid;
	private String content;
	/**
	 * Getter only, so the homework type is whatever the parsed reply held and is never changed
	 * here.
	 */
	private String homeworkType;
	private ArrayList<HomeWorkAttachDTO> answer;
	private ArrayList<HomeWorkAttachDTO> answers;
	private long dateline;
	private long orgiDateline;
	/** 0 not corrected, 1 corrected, 10 rejected */
	private int hasCorrected;
	/** 1 when marked excellent */
	private int excellent;
	private String backReason;
	private String comment;
	/**
	 * The spoken comments as FoxAudio items. This list has no setter in this class.
	 */
	private List<FoxAudio> audioComment;
	/** the score given */
	private String myScore;
	/** the homework's full mark */
	private String score;
	private String homeworkScore;
	private boolean correct;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStuHid() {
		return stuHid;
	}

	public void setStuHid(String stuHid) {
		this.stuHid = stuHid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHomeworkType() {
		return homeworkType;
	}

	public ArrayList<HomeWorkAttachDTO> getAnswer() {
		return answer;
	}

	public void setAnswer(ArrayList<HomeWorkAttachDTO> answer) {
		this.answer = answer;
	}

	public ArrayList<HomeWorkAttachDTO> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<HomeWorkAttachDTO> answers) {
		this.answers = answers;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public long getOrgiDateline() {
		return orgiDateline;
	}

	public int getHasCorrected() {
		return hasCorrected;
	}

	public void setHasCorrected(int hasCorrected) {
		this.hasCorrected = hasCorrected;
	}

	public int getExcellent() {
		return excellent;
	}

	public void setExcellent(int excellent) {
		this.excellent = excellent;
	}

	public String getBackReason() {
		return backReason;
	}

	public void setBackReason(String backReason) {
		this.backReason = backReason;
	}

	public String getComment() {
		return comment;
	}

	public List<FoxAudio> getAudioComment() {
		return audioComment;
	}

	public String getMyScore() {
		return myScore;
	}

	/**
	 * Both scores are strings, so any comparison needs parsing first. For example, "8" against
	 * "10" is only compared after both are turned into numbers.
	 */
	public String getScore() {
		return score;
	}

	public void setHomeworkScore(String homeworkScore) {
		this.homeworkScore = homeworkScore;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}
}
