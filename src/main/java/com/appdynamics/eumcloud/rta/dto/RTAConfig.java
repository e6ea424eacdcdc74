/*
 * Serializable class with no fields beyond its serialVersionUID, so its instances carry no data.
 */
package com.appdynamics.eumcloud.rta.dto;

import java.io.Serializable;

public class RTAConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}
