/*
 * Adds nothing to EventDetails beyond its own type and serialVersionUID.
 */
package com.fenvetra.ee.controller.api.dto;

public class BTResponseTimeViolationEventDetails extends EventDetails
{
    private static final long serialVersionUID = 1L;
}
