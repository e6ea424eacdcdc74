/*
 * Serializable class with no fields beyond its serialVersionUID, so its instances carry no data.
 */
package com.appdynamics.eumcloud.synthetic;

import java.io.Serializable;

public class EUMCloudSynthAccountLimit implements Serializable {

    private static final long serialVersionUID = 1L;
}
