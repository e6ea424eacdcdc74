package com.fenvetra.ee.controller.api.dto;

public enum FilterPropertyOperator
{
    BETWEEN_MIN_AND_MAX,
    CONTAINS,
    EQUALS,
    GREATER,
    GREATER_OR_EQUAL,
    LESS_OR_EQUAL,
    NONE;
}
