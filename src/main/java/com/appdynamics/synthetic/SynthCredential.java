package com.appdynamics.synthetic;

import java.util.List;

/**
 * A named secret stored by the synthetic service, such as a password used by a synthetic script.
 * Fields are public; the with methods set one and return this for chaining.
 */
public class SynthCredential {

    public String key;
    public String value;
    public Long version;
    public String lastEditUser;
    public String lastEditUserId;
    public Long lastEditTimestamp;
    public List<String> appKeys;

    public SynthCredential withKey(String key) {
        this.key = key;
        return this;
    }

    public SynthCredential withValue(String value) {
        this.value = value;
        return this;
    }

    public SynthCredential withVersion(Long version) {
        this.version = version;
        return this;
    }

    public SynthCredential withLastEditUser(String lastEditUser) {
        this.lastEditUser = lastEditUser;
        return this;
    }

    public SynthCredential withLastEditUserId(String lastEditUserId) {
        this.lastEditUserId = lastEditUserId;
        return this;
    }

    public SynthCredential withLastEditTimestamp(Long lastEditTimestamp) {
        this.lastEditTimestamp = lastEditTimestamp;
        return this;
    }

    public SynthCredential withAppKeys(List<String> appKeys) {
        this.appKeys = appKeys;
        return this;
    }
}
