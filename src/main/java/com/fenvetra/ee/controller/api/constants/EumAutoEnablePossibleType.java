/*
 * Whether EUM can be enabled automatically: possible, not possible, or not discovered.
 */
package com.fenvetra.ee.controller.api.constants;

public enum EumAutoEnablePossibleType
{
    POSSIBLE,
    NOT_POSSIBLE,
    NOT_DISCOVERED
}
