/*
 * Whether all entities are selected or only the specified ones.
 */
package com.fenvetra.ee.controller.api.constants;

public enum EntitySelectionType
{
    ALL,
    SPECIFIED
}
