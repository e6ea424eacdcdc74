package com.fenvetra.ee.controller.api.dto;

public abstract class ANotificationAction extends Action
{
    private static final long serialVersionUID = 1L;
}
