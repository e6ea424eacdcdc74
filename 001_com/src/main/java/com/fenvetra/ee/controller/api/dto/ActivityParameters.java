package com.fenvetra.ee.controller.api.dto;

public abstract class ActivityParameters extends APersistentObject
{
    private static final long serialVersionUID = 1L;
}
