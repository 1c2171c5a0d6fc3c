/*
 * Plain serializable data that is only read here: there are no setters, so the id, title, answers
 * and each Answer's count hold whatever they were given when the object was built or deserialized.
 * answers is not initialised here, so it may be null.
 */
package cn.com.belterix.tweet.model;

import java.io.Serializable;
import java.util.List;

/**
 * A notice's vote: its question and answers with their counts.
 */
public class Vote implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private List<Answer> answers;

	public static class Answer implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String content;
		private int count;

		public String getId() {
			return id;
		}

		public String getContent() {
			return content;
		}

		public int getCount() {
			return count;
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<Answer> getAnswers() {
		return answers;
	}
}
