package com.fenvetra.ee.controller.api.dto;

public class NodeJsErrorConfiguration extends ErrorConfiguration
{
    private static final long serialVersionUID = 1L;
}
