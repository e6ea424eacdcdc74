/*
 * Stores the URL, verb and elapsed time of a request running in an application pool, with plain
 * getters and setters and no checks. The elapsed time is a long kept as given; no unit conversion
 * happens here.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A request running in a .NET application pool.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DotNetAppPoolRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String verb;
    private long timeElapsed;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public long getTimeElapsed() {
        return timeElapsed;
    }

    public void setTimeElapsed(long timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

}
