/*
 * Holds the user's identity, session token, avatar, organisation and role codes, and moves them
 * between components as a Parcel. writeToParcel writes the eleven strings in a fixed order, and
 * the protected constructor reads them back in that same order. CREATOR is the hook Android uses
 * to rebuild the object on the receiving side. The public no-argument constructor leaves every
 * field null, and since there are no setters, nothing shown fills them except the parcel.
 */
package com.branonor.gzdj.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user, or one of the users listed by the server. Parcelable, so it travels in
 * Intents and Bundles. userType and volunteerType are the role codes that RoleUtil reads.
 */
public class User implements Parcelable {
    private String userId;
    private String userCode;
    private String userName;
    private String token;
    private String headImg;
    private String orgId;
    private String orgType;
    private String orgName;
    private String orgCode;
    private String userType;
    private String volunteerType;

    public User() {
    }

    /**
     * Reads by position only: adding, removing or reordering a field must be mirrored in
     * writeToParcel, or every later field gets the wrong value.
     */
    protected User(Parcel in) {
        userId = in.readString();
        userCode = in.readString();
        userName = in.readString();
        token = in.readString();
        headImg = in.readString();
        orgId = in.readString();
        orgType = in.readString();
        orgName = in.readString();
        orgCode = in.readString();
        userType = in.readString();
        volunteerType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userCode);
        dest.writeString(userName);
        dest.writeString(token);
        dest.writeString(headImg);
        dest.writeString(orgId);
        dest.writeString(orgType);
        dest.writeString(orgName);
        dest.writeString(orgCode);
        dest.writeString(userType);
        dest.writeString(volunteerType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by name to rebuild User objects from a parcel;
     * newArray supplies typed arrays of them.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgType() {
        return orgType;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getUserType() {
        return userType;
    }

    public String getVolunteerType() {
        return volunteerType;
    }
}
