/*
 * The two masking modes a MaskConfiguration can use.
 */
package com.appdynamics.analytics.log.shared.dto;

public enum MaskTypeDTO {
    REPEAT,
    REPLACE;
}
