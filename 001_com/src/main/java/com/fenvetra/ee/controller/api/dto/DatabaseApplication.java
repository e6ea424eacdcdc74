package com.fenvetra.ee.controller.api.dto;

public class DatabaseApplication extends AScopedConfigObject implements BaseApplication
{
    private static final long serialVersionUID = 1L;
}
