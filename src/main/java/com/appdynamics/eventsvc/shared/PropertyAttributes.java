package com.appdynamics.eventsvc.shared;

/**
 * One property of a request segment as stored in the event service: its name, its value, and the
 * value split into a numeric and a string form.
 */
public class PropertyAttributes {

    private String name;
    private String value;
    private long propNum;
    private String propStr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getPropNum() {
        return propNum;
    }

    public void setPropNum(long propNum) {
        this.propNum = propNum;
    }

    public String getPropStr() {
        return propStr;
    }

    public void setPropStr(String propStr) {
        this.propStr = propStr;
    }
}
