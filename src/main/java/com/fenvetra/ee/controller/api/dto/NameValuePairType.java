/*
 * Two constants, LONG and STRING, naming the kind of a pair's value.
 */
package com.fenvetra.ee.controller.api.dto;

public enum NameValuePairType
{
    LONG,
    STRING;
}
