/*
 * Hooks for an application's removal by id and for any number of objects added or removed; each
 * may throw ServerException.
 */
package com.appdynamics.controller.mds.base;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IRuntimeStatsCollector {

    void updateStatsOnApplicationRemoval(long applicationId) throws ServerException;

    void updateStatsOnObjectAddition(Object... objects) throws ServerException;

    void updateStatsOnObjectRemoval(Object... objects) throws ServerException;
}
