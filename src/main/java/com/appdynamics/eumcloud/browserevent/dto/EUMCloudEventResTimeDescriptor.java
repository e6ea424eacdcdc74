/*
 * Serializable holder of a single guid string, with a getter and no setter.
 */
package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

public class EUMCloudEventResTimeDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private String guid;

    public String getGuid() {
        return guid;
    }
}
