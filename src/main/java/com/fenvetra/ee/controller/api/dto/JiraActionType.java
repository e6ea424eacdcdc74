/*
 * Enum that declares no constants, so values() returns an empty array.
 */
package com.fenvetra.ee.controller.api.dto;

public enum JiraActionType
{
    ;
}
