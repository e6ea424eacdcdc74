/*
 * Serializable type with no fields, held as a synthetic session's type.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.io.Serializable;

public class SyntheticSessionType implements Serializable {

    private static final long serialVersionUID = 1L;
}
