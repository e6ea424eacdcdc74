/*
 * Adds to the fields inherited from SamTargetHttpMinimalDto the request URL, the HTTP method as
 * plain text and a last-updated timestamp. Neither the URL nor the method is checked, so any
 * string is accepted.
 */
package com.appdynamics.sim.common.rest.sam;

import com.appdynamics.sim.controller.rest.sam.SamTargetHttpMinimalDto;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An HTTP target of service availability monitoring with its request and when it was last changed.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SamTargetHttpFullDto extends SamTargetHttpMinimalDto {

    private String url;
    private String method;
    private long lastUpdatedTimestamp;

    /**
     * This leaves url and method null and the timestamp zero until they are set.
     */
    public SamTargetHttpFullDto() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }
}
