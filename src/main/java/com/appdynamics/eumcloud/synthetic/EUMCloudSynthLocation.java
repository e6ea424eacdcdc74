/*
 * Holds a location code, a private flag, a country, a state, a city and a name. Each string field
 * has a getter and a fluent with-method that changes this object and returns it for chaining.
 */
package com.appdynamics.eumcloud.synthetic;

import java.io.Serializable;

public class EUMCloudSynthLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * The private flag has a getter, isIsPrivate, but no with-method, so the fluent calls here
     * cannot change it, and a new instance holds false.
     */
    private boolean isPrivate;
    private String country;
    private String state;
    private String city;
    private String name;

    public String getCode() {
        return code;
    }

    /**
     * Returns this object rather than a copy, so new
     * EUMCloudSynthLocation().withCode(c).withCity(x) ends with both fields set on one instance.
     */
    public EUMCloudSynthLocation withCode(String code) {
        this.code = code;
        return this;
    }

    public boolean isIsPrivate() {
        return isPrivate;
    }

    public String getCountry() {
        return country;
    }

    public EUMCloudSynthLocation withCountry(String country) {
        this.country = country;
        return this;
    }

    public String getState() {
        return state;
    }

    public EUMCloudSynthLocation withState(String state) {
        this.state = state;
        return this;
    }

    public String getCity() {
        return city;
    }

    public EUMCloudSynthLocation withCity(String city) {
        this.city = city;
        return this;
    }

    public String getName() {
        return name;
    }

    public EUMCloudSynthLocation withName(String name) {
        this.name = name;
        return this;
    }
}
