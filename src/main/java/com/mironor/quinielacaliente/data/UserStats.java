/*
 * Carries a user's overall score, ranking position and per-matchday statistics, and can total the
 * score across matchdays.
 */
package com.mironor.quinielacaliente.data;

import java.util.ArrayList;

public class UserStats {

	/**
	 * JSON text giving a zero score and position and an empty matchday list.
	 */
	public static final String DEFAULT_STATS = "{\"score\":\"0\",\"position\":\"0\",\"matchdays\":[]}";
	private boolean responseStatus;
	private int score;
	private int position;
	private ArrayList<Statistic> matchdays;

	public boolean isResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(boolean responseStatus) {
		this.responseStatus = responseStatus;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public ArrayList<Statistic> getMatchdays() {
		return matchdays;
	}

	public void setMatchdays(ArrayList<Statistic> matchdays) {
		this.matchdays = matchdays;
	}

	/**
	 * Sums getScore over every matchday entry, so the result is 0 for an empty list; matchdays
	 * must be set first.
	 */
	public int getTotalScore() {
		int totalScore = 0;
		for (Statistic current : matchdays) {
			totalScore += current.getScore();
		}
		return totalScore;
	}
}
