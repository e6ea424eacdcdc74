/*
 * Event details subtype that adds no fields of its own.
 */
package com.fenvetra.ee.controller.api.dto;

public class ActivityTraceEventDetails extends EventDetails
{
    private static final long serialVersionUID = 1L;
}
