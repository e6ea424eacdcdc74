/*
 * One user data entry: a key string and a value typed only as Object. WebSessionRecord groups
 * these entries into separate lists.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.io.Serializable;

public class UserData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String keyWithValueType;
    private Object value;

    public String getKeyWithValueType() {
        return keyWithValueType;
    }

    public Object getValue() {
        return value;
    }
}
