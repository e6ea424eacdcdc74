/*
 * Fetches metric values from the controller's metric query service. The by-name variant first
 * resolves the application name to an id and scopes the query to that whole application. The
 * id-based variant passes its arguments straight through.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;

public class MetricQueryManager extends ControllerManager {
    /**
     * Field initializers run after the superclass constructor returns and before the
     * applicationManager assignment in the constructor body.
     */
    private IMetricQueryManager metricQueryManager = getMetricQueryManager();
    private ApplicationManager applicationManager;

    public MetricQueryManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public MetricQueryManager(ControllerClient controllerClient) {
        super(controllerClient);
        applicationManager = new ApplicationManager(controllerClient);
    }

    public MetricData[] getMetricDataByName(String applicationName, String[] metricNames, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        long appId = applicationManager.getApplicationId(applicationName);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, appId);
        // Both flags are fixed to false here; callers who need rollup must use getMetricData.
        boolean rollupDataPoints = false;
        boolean aggregateMetrics = false;
        return metricQueryManager.getMetricDataByName(appId, metricNames, entityDefinition, timeRangeSpecifier, rollupDataPoints, aggregateMetrics);
    }

    /**
     * The ids can come from MetricBrowserManager.getMetricId; the caller supplies the entity
     * scope.
     */
    public MetricData[] getMetricData(long[] metricIds, EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) throws ServerException {
        return metricQueryManager.getMetricData(metricIds, entityDefinition, timeRangeSpecifier, rollupDataPoints);
    }
}
