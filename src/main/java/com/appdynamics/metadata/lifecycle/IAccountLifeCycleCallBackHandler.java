/*
 * Callback contract for account creation and deletion; only the pre-delete hook may throw
 * ServerException.
 */
package com.appdynamics.metadata.lifecycle;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IAccountLifeCycleCallBackHandler {

    void afterCreate(long accountId);

    void beforeDelete(long accountId) throws ServerException;
}
