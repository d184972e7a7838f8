/*
 * Groups SignInOut records under one title and one activity id and name. Records are appended
 * through addSignInOut, which writes into the same list that getSignInOutList returns.
 */
package com.branonor.gzdj.app.bean;

import java.util.ArrayList;
import java.util.List;

public class SignInOutSet {
    /**
     * Starts as an empty ArrayList so addSignInOut works at once. setSignInOutList replaces it,
     * and after setting null a later add throws NullPointerException.
     */
    private List<SignInOut> signInOutList = new ArrayList<>();
    private String title;
    private String actId;
    private String actName;

    public List<SignInOut> getSignInOutList() {
        return signInOutList;
    }

    public void setSignInOutList(List<SignInOut> signInOutList) {
        this.signInOutList = signInOutList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addSignInOut(SignInOut signInOut) {
        signInOutList.add(signInOut);
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }
}
