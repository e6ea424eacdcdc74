/*
 * A serializable type with no fields, so every instance carries no data.
 */
package com.appdynamics.mobileapp.dto.v5;

import java.io.Serializable;

public class MobileAppUserDetailsV5 implements Serializable {

    private static final long serialVersionUID = 1L;
}
