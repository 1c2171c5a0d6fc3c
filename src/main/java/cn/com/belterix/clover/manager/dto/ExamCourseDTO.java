/*
 * A read-only record of one exam question. success is a string code rather than a boolean, so one
 * field can hold the outcomes listed on it and also the empty unanswered state.
 */
package cn.com.belterix.clover.manager.dto;

/**
 * One question on an exam's answer sheet.
 */
public class ExamCourseDTO {

	/** the question's text */
	private String content;
	/** the pupil's answer */
	private String answer;
	/** "1" right, "2" not marked, otherwise wrong; empty while unanswered */
	private String success;
	/** the standard answer, when the question has one */
	private Object stdAnswer;

	public String getContent() {
		return content;
	}

	public String getAnswer() {
		return answer;
	}

	public String getSuccess() {
		return success;
	}

	/**
	 * Typed as Object, so a caller must check its runtime type before treating it as text.
	 */
	public Object getStdAnswer() {
		return stdAnswer;
	}
}
