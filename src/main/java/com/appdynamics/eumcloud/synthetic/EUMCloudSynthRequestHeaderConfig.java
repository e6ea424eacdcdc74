/*
 * Serializable type with no instance state; it declares only its serialization version id.
 */
package com.appdynamics.eumcloud.synthetic;

import java.io.Serializable;

public class EUMCloudSynthRequestHeaderConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}
