/*
 * Serializable wrapper around one script string, which stays null until setScript stores a value.
 */
package com.appdynamics.eumcloud.synthetic;

import java.io.Serializable;

public class EUMCloudSynthScript implements Serializable {

    private static final long serialVersionUID = 1L;

    private String script;

    public void setScript(String script) {
        this.script = script;
    }

    public String getScript() {
        return script;
    }
}
