/*
 * Holds one sign-in/sign-out record for an activity. It keeps the latitude, longitude, address and
 * time of each sign-in and sign-out, the activity's id, name, time and address, and a time length.
 * Every field is a String with a plain getter and setter, so nothing is parsed, validated or
 * checked against another field. Coordinates and times keep whatever text was set, and unset
 * fields stay null.
 */
package com.branonor.gzdj.app.bean;

public class SignInOut {
    /**
     * Sign-in half of the record: latitude, longitude, address and the sign-in value itself. The
     * four fields after actId mirror these for sign-out.
     */
    private String signInLat;
    private String signInLon;
    private String signInAddr;
    private String signIn;
    private String actId;
    private String signOutLat;
    private String signOutLon;
    private String signOutAddr;
    private String signOut;
    /**
     * Stored as given, not computed from the sign-in and sign-out values; nothing in this class
     * keeps them consistent.
     */
    private String timeLength;
    private String actName;
    private String actTime;
    private String actAddr;

    public String getSignInLon() {
        return signInLon;
    }

    public void setSignInLon(String signInLon) {
        this.signInLon = signInLon;
    }

    public String getSignOutLon() {
        return signOutLon;
    }

    public void setSignOutLon(String signOutLon) {
        this.signOutLon = signOutLon;
    }

    public String getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(String timeLength) {
        this.timeLength = timeLength;
    }

    public String getSignInLat() {
        return signInLat;
    }

    public void setSignInLat(String signInLat) {
        this.signInLat = signInLat;
    }

    public String getSignOutLat() {
        return signOutLat;
    }

    public void setSignOutLat(String signOutLat) {
        this.signOutLat = signOutLat;
    }

    public String getSignInAddr() {
        return signInAddr;
    }

    public void setSignInAddr(String signInAddr) {
        this.signInAddr = signInAddr;
    }

    public String getSignIn() {
        return signIn;
    }

    public void setSignIn(String signIn) {
        this.signIn = signIn;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getSignOutAddr() {
        return signOutAddr;
    }

    public void setSignOutAddr(String signOutAddr) {
        this.signOutAddr = signOutAddr;
    }

    public String getSignOut() {
        return signOut;
    }

    public void setSignOut(String signOut) {
        this.signOut = signOut;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public String getActTime() {
        return actTime;
    }

    public void setActTime(String actTime) {
        this.actTime = actTime;
    }

    public String getActAddr() {
        return actAddr;
    }

    public void setActAddr(String actAddr) {
        this.actAddr = actAddr;
    }
}
