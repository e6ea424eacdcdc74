package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Tells whether this controller (app server) is the active one.
 */
public interface IControllerStatus
{
    boolean isActive() throws ServerException;
}
