package com.branonor.gzdj.app.bean;

/**
 * The answer to a sign-in: when it was made and the id that the sign-out sends back.
 */
public class Register {
    private String signTime;
    private String timeId;

    public String getSignTime() {
        return signTime;
    }

    public String getTimeId() {
        return timeId;
    }
}
