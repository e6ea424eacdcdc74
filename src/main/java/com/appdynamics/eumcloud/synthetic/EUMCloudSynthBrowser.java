/*
 * Holds a code and a name, set through fluent with-methods and read through getters.
 */
package com.appdynamics.eumcloud.synthetic;

import java.io.Serializable;

public class EUMCloudSynthBrowser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    /**
     * Changes this object and returns it, so a call like new
     * EUMCloudSynthBrowser().withCode(c).withName(n) builds one object in place.
     */
    public EUMCloudSynthBrowser withCode(String code) {
        this.code = code;
        return this;
    }

    public String getName() {
        return name;
    }

    public EUMCloudSynthBrowser withName(String name) {
        this.name = name;
        return this;
    }
}
