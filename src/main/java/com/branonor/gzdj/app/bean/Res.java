/*
 * Describes one learning resource: id, name, duration, path, score, learn flag and test URL, all
 * Strings. ResAdapter shows the name, marks the resource finished when learnFlag is "1", and
 * passes the path and test URL on when playing.
 */
package com.branonor.gzdj.app.bean;

public  class Res {

    private String resId;
    private String resName;
    private String resDuration;
    private String resPath;
    private String resScore;
    /**
     * learnFlag is text; ResAdapter treats only the exact string "1" as finished.
     */
    private String learnFlag;

    public String getTestUrl() {
        return testUrl;
    }

    public void setTestUrl(String testUrl) {
        this.testUrl = testUrl;
    }

    /**
     * testUrl is declared after its accessors, which does not affect them.
     */
    private String testUrl;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResDuration() {
        return resDuration;
    }

    public void setResDuration(String resDuration) {
        this.resDuration = resDuration;
    }

    public String getResPath() {
        return resPath;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public String getResScore() {
        return resScore;
    }

    public void setResScore(String resScore) {
        this.resScore = resScore;
    }

    public String getLearnFlag() {
        return learnFlag;
    }

    public void setLearnFlag(String learnFlag) {
        this.learnFlag = learnFlag;
    }
}
