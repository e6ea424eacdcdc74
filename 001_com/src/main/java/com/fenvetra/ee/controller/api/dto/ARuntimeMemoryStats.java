package com.fenvetra.ee.controller.api.dto;

public abstract class ARuntimeMemoryStats<T extends ARuntimeMemoryStats> extends AHeirarchialStats<T>
{
    private static final long serialVersionUID = 1L;
}
