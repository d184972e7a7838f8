/*
 * Describes one pairing between a jg side and a zb side, identified by pairId. Each side has a
 * name, secretary, member count, organ property, contact name and phone, and a description. The
 * two secretary fields are read from the keys jgSecertary and zbSecertary, and every other field
 * maps by its own name. The class implements Serializable, and all its fields are Strings or ints.
 */
package com.branonor.gzdj.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Pairing implements Serializable{
    private String pairId;
    private String jgName;
    private String zbName;//结对单位名

    /**
     * The JSON key keeps its own spelling, jgSecertary, so renaming the field leaves parsing
     * unchanged.
     */
    @SerializedName("jgSecertary")
    private String jgSecretary;
    /**
     * Likewise read from zbSecertary.
     */
    @SerializedName("zbSecertary")
    private String zbSecretary;//结对书记

    /**
     * Member counts are ints and stay 0 when never set.
     */
    private int jgMemberCount;
    private int zbMemberCount;//人数

    /**
     * Organ properties, contact names and phones are Strings, so phone numbers keep any leading
     * zeros or symbols exactly as given.
     */
    private String jgOrganProp;
    private String zbOrganProp;//工减性质

    private String jgContactName;
    private String zbContactName;//联系人

    private String jgContactPhone;
    private String zbContactPhone;//联系方式

    /**
     * The descriptions have no annotation and map by field name.
     */
    private String jgDesc;
    private String zbDesc;

    public String getPairId() {
        return pairId;
    }

    public void setPairId(String pairId) {
        this.pairId = pairId;
    }

    public String getJgName() {
        return jgName;
    }

    public void setJgName(String jgName) {
        this.jgName = jgName;
    }

    public String getZbName() {
        return zbName;
    }

    public void setZbName(String zbName) {
        this.zbName = zbName;
    }

    public String getJgSecretary() {
        return jgSecretary;
    }

    public void setJgSecretary(String jgSecretary) {
        this.jgSecretary = jgSecretary;
    }

    public String getZbSecretary() {
        return zbSecretary;
    }

    public void setZbSecretary(String zbSecretary) {
        this.zbSecretary = zbSecretary;
    }

    public int getJgMemberCount() {
        return jgMemberCount;
    }

    public void setJgMemberCount(int jgMemberCount) {
        this.jgMemberCount = jgMemberCount;
    }

    public int getZbMemberCount() {
        return zbMemberCount;
    }

    public void setZbMemberCount(int zbMemberCount) {
        this.zbMemberCount = zbMemberCount;
    }

    public String getJgOrganProp() {
        return jgOrganProp;
    }

    public void setJgOrganProp(String jgOrganProp) {
        this.jgOrganProp = jgOrganProp;
    }

    public String getZbOrganProp() {
        return zbOrganProp;
    }

    public void setZbOrganProp(String zbOrganProp) {
        this.zbOrganProp = zbOrganProp;
    }

    public String getJgContactName() {
        return jgContactName;
    }

    public void setJgContactName(String jgContactName) {
        this.jgContactName = jgContactName;
    }

    public String getZbContactName() {
        return zbContactName;
    }

    public void setZbContactName(String zbContactName) {
        this.zbContactName = zbContactName;
    }

    public String getJgContactPhone() {
        return jgContactPhone;
    }

    public void setJgContactPhone(String jgContactPhone) {
        this.jgContactPhone = jgContactPhone;
    }

    public String getZbContactPhone() {
        return zbContactPhone;
    }

    public void setZbContactPhone(String zbContactPhone) {
        this.zbContactPhone = zbContactPhone;
    }

    public String getJgDesc() {
        return jgDesc;
    }

    public void setJgDesc(String jgDesc) {
        this.jgDesc = jgDesc;
    }

    public String getZbDesc() {
        return zbDesc;
    }

    public void setZbDesc(String zbDesc) {
        this.zbDesc = zbDesc;
    }
}
