/*
 * A read-only pair of an activity type's id and display name, with no setters.
 */
package com.branonor.gzdj.app.bean;

/**
 * A type of party activity.
 */
public class PartyActType {
    private String typeId;
    private String typeName;

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
