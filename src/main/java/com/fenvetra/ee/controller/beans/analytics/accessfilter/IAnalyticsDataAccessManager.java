/*
 * Local contract for reading the current user's analytics event permissions and deleting an
 * account's access records.
 */
package com.fenvetra.ee.controller.beans.analytics.accessfilter;

import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IAnalyticsDataAccessManager {

    EventAccessPermissions getDataAccessDetailsForCurrentUser() throws ServerException;
    void deleteAllForAccount(long accountId) throws ServerException;
}
