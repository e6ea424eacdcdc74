package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

/**
 * A custom user data entry of an EUM event: a key and a value of type T.
 */
public abstract class EUMCloudEventCustomUserDataGeneric<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private T value;

    protected EUMCloudEventCustomUserDataGeneric() {
    }

    protected EUMCloudEventCustomUserDataGeneric(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{key='" + key + "', value=" + value + "}";
    }
}
