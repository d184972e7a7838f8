package com.branonor.gzdj.app.bean;

/**
 * A base, class or project that a volunteer activity belongs to; parsed by fastjson, so it has setters.
 */
public class AttrInfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
