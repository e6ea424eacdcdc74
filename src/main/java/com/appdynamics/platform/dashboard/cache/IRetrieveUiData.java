/*
 * Supplies data of type T on request, either with no arguments or for a given TimeRangeSpecifier.
 */
package com.appdynamics.platform.dashboard.cache;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IRetrieveUiData<T> {
    public T retrieveData() throws ServerException;
    public T retrieveData(TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
}
