/*
 * Serializable type with no fields beyond its version id, so its instances carry no data.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class MetricDeviationData implements Serializable
{
    private static final long serialVersionUID = 1L;
}
