/*
 * One row of practice history. date, time and accuracy are kept as ready-made strings and score as
 * a number. difficulty is a 1-based index into the difficulty string array that
 * PracticeHistoryAdapter reads.
 */
package com.sydelor.bean;

public class PracticeHistoryBean {

	private long id;
	private String date;
	private String time;
	private int difficulty;
	private int score;
	private String accuracy;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}
}
