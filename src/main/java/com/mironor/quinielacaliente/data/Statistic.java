package com.mironor.quinielacaliente.data;

/**
 * The user's points in one matchday.
 */
public class Statistic {

    private int score;

    public int getScore() {
        return score;
    }
}
