/*
 * Abstract base for alert suppression windows, which carry the owning application's id.
 */
package com.fenvetra.ee.controller.api.dto;

public abstract class AAlertSuppressionWindow extends AAppConfigObject
{
    private static final long serialVersionUID = 1L;
}
