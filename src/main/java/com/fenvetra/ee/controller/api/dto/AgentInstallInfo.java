/*
 * Serializable type with no fields of its own beyond its class.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class AgentInstallInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
}
