/*
 * Holds one account as a mutable serializable bean: a numeric id plus four strings, each read and
 * written through its own getter and setter with no checks, so any field may be null or empty
 * until set.
 */
package com.appdynamics.dbmon.core.model;

import java.io.Serializable;

/**
 * The account a database monitoring request runs for: its controller id, names and keys.
 */
public class AccountEntity implements Serializable {

    /**
     * Fixed serial version, so serialized instances stay readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String globalAccountName;
    private String accessKey;
    private String key;

    public AccountEntity() {
    }

    /**
     * Fills all five fields at once; the strings are kept as given, null included.
     */
    public AccountEntity(long id, String name, String globalAccountName, String accessKey, String key) {
        this.id = id;
        this.name = name;
        this.globalAccountName = globalAccountName;
        this.accessKey = accessKey;
        this.key = key;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGlobalAccountName() {
        return globalAccountName;
    }

    public void setGlobalAccountName(String globalAccountName) {
        this.globalAccountName = globalAccountName;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
