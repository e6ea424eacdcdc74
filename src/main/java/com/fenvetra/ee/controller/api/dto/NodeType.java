/*
 * Adds nothing to AConfigObject; only the distinct class sets node types apart.
 */
package com.fenvetra.ee.controller.api.dto;

public class NodeType extends AConfigObject
{
    private static final long serialVersionUID = 1L;
}
