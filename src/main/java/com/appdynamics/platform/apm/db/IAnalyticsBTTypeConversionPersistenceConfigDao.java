package com.appdynamics.platform.apm.db;

import com.appdynamics.db.IJPADao;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionConfig;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionPersistenceConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AnalyticsBTTypeConversionPersistenceConfigEntity;

import java.util.List;
import java.util.Map;

/**
 * Besides the entity methods from IJPADao, these methods work on the DTO form of the config.
 */
public interface IAnalyticsBTTypeConversionPersistenceConfigDao extends IJPADao <Long, AnalyticsBTTypeConversionPersistenceConfigEntity> {
    AnalyticsBTTypeConversionPersistenceConfig create (AnalyticsBTTypeConversionPersistenceConfig analyticsBTTypeConversionPersistenceConfig)
            throws IllegalObjectStateException;

    AnalyticsBTTypeConversionPersistenceConfig update (AnalyticsBTTypeConversionPersistenceConfig analyticsBTTypeConversionPersistenceConfig)
            throws IllegalObjectStateException;

    List<AnalyticsBTTypeConversionConfig> getAllConfigsForApplication (Long applicationId);

    /**
     * Takes display names, not ids, together with the application and component that scope them.
     */
    void delete (List<String> displayNames, long applicationId, long componentId);

    Map<String, AnalyticsBTTypeConversionPersistenceConfig> getAllConfigsByType (String fieldType, long applicationId, long accountId);

    /**
     * Looks up by a list of APM config ids within one application, unlike getAllConfigsByType,
     * which also takes a component.
     */
    Map<String, AnalyticsBTTypeConversionPersistenceConfig> getConfigsWithApmConfigIds (List<String> apmConfigIds, long applicationId);

    Map<String, String> getDisplayNameToFieldTypeOfExistingConfigs (String displayNameContainingString, long accountId);
}
