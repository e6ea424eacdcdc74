/*
 * Serializable type with no fields or methods.
 */
package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

public class EUMCloudEventAJAXError implements Serializable {

    private static final long serialVersionUID = 1L;
}
