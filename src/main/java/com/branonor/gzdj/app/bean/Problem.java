/*
 * Holds a question title and three answer choices, all set together by the one constructor; there
 * is no no-argument constructor. Each setter can change one field afterwards.
 */
package com.branonor.gzdj.app.bean;

public class Problem {
    private String title;
    /**
     * The selection fields keep their underscore names, and those names also appear in their
     * getters and setters.
     */
    private String selection_one;
    private String selection_two;
    private String selection_three;

    public String getTitle() {
        return title;
    }

    public Problem(String title, String selection_one, String selection_two, String selection_three) {
        this.title = title;
        this.selection_one = selection_one;
        this.selection_two = selection_two;
        this.selection_three = selection_three;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSelection_one() {
        return selection_one;
    }

    public void setSelection_one(String selection_one) {
        this.selection_one = selection_one;
    }

    public String getSelection_two() {
        return selection_two;
    }

    public void setSelection_two(String selection_two) {
        this.selection_two = selection_two;
    }

    public String getSelection_three() {
        return selection_three;
    }

    public void setSelection_three(String selection_three) {
        this.selection_three = selection_three;
    }
}
