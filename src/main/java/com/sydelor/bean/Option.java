/*
 * One answer choice of a question: value is the label shown before the option text, and
 * PracticeOptionAdapter compares it with the answer string to mark the right choice.
 */
package com.sydelor.bean;

public class Option {

	private long id;
	private String option;
	private long questionId;
	private String value;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
