package com.fenvetra.ee.controller.api.services.manage;

/**
 * Tells whether this controller (app server) is the active one.
 */
public interface IControllerStatus
{
    boolean isActive();
}
