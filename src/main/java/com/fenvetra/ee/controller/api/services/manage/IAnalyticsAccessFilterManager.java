/*
 * Contract for reading, saving and deleting AnalyticsDataAccess settings keyed by account role id,
 * plus listing all of them for the user; every method reports failure as a ServerException.
 */
package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.AnalyticsDataAccess;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IAnalyticsAccessFilterManager
{
    AnalyticsDataAccess[] getAllAnalyticsDataAccessForUser() throws ServerException;

    AnalyticsDataAccess saveAnalyticsDataAccess(AnalyticsDataAccess analyticsDataAccess) throws ServerException;

    AnalyticsDataAccess getAnalyticsDataAccessForRole(long accountRoleId) throws ServerException;

    void deleteAnalyticsDataAccessForRole(long accountRoleId) throws ServerException;
}
