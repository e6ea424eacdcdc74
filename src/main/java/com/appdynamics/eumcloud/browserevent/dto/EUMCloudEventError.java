/*
 * Serializable holder of one error message, which can be read but not set here.
 */
package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

public class EUMCloudEventError implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;

    public String getMessage() {
        return message;
    }
}
