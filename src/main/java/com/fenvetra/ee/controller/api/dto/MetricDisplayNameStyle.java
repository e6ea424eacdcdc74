/*
 * Two display name styles, auto and custom, which MetricMatchCriteria stores beside its custom
 * format.
 */
package com.fenvetra.ee.controller.api.dto;

public enum MetricDisplayNameStyle
{
    DISPLAY_STYLE_AUTO,
    DISPLAY_STYLE_CUSTOM;
}
