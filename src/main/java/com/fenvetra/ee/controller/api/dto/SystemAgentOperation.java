/*
 * A serializable subtype of AppAgentOperation that adds no fields or behavior of its own.
 */
package com.fenvetra.ee.controller.api.dto;

public class SystemAgentOperation extends AppAgentOperation
{
    private static final long serialVersionUID = 1L;
}
