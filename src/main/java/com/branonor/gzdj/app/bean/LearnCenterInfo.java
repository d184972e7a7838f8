/*
 * Holds learning-center scores as floats: a total and a gained score, plus a total and a gained
 * value each for bx and xx. The accessors only read and write fields; no value is checked against
 * another.
 */
package com.branonor.gzdj.app.bean;

public class LearnCenterInfo {

    /**
     * Each score is 0 until it is set.
     */
    private float totalScore;
    private float gainScore;
    private float bxTotal;
    private float xxTotal;
    private float bxGain;
    private float xxGain;

    public float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }

    public float getGainScore() {
        return gainScore;
    }

    public void setGainScore(float gainScore) {
        this.gainScore = gainScore;
    }

    public float getBxTotal() {
        return bxTotal;
    }

    public void setBxTotal(float bxTotal) {
        this.bxTotal = bxTotal;
    }

    public float getXxTotal() {
        return xxTotal;
    }

    public void setXxTotal(float xxTotal) {
        this.xxTotal = xxTotal;
    }

    public float getBxGain() {
        return bxGain;
    }

    public void setBxGain(float bxGain) {
        this.bxGain = bxGain;
    }

    public float getXxGain() {
        return xxGain;
    }

    public void setXxGain(float xxGain) {
        this.xxGain = xxGain;
    }
}
