/*
 * Declares storage operations for analytics business-transaction type conversion configs, working
 * on DTOs rather than on the entity type the generic base interface is typed on. Some lookups and
 * the deletion are scoped by account and application, others by account only, and three lookups
 * return maps keyed by String.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.IJPADao;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionConfig;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionPersistenceConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AnalyticsBTTypeConversionPersistenceConfigEntity;

import java.util.List;
import java.util.Map;

public interface IAnalyticsBTTypeConversionPersistenceConfigDao extends IJPADao <Long, AnalyticsBTTypeConversionPersistenceConfigEntity> {
    /**
     * Both create and update return a config object and may reject their input by throwing the
     * checked IllegalObjectStateException.
     */
    AnalyticsBTTypeConversionPersistenceConfig create (AnalyticsBTTypeConversionPersistenceConfig analyticsBTTypeConversionPersistenceConfig)
            throws IllegalObjectStateException;

    AnalyticsBTTypeConversionPersistenceConfig update (AnalyticsBTTypeConversionPersistenceConfig analyticsBTTypeConversionPersistenceConfig)
            throws IllegalObjectStateException;

    /**
     * Unlike the other lookups, this one takes only an application id and returns a list rather
     * than a map.
     */
    List<AnalyticsBTTypeConversionConfig> getAllConfigsForApplication (Long applicationId);

    /**
     * Takes APM config ids together with the application and account that scope them.
     */
    void delete (List<String> apmConfigIds, long applicationId, long accountId);

    Map<String, AnalyticsBTTypeConversionPersistenceConfig> getAllConfigsByType (String fieldType, long applicationId, long accountId);

    /**
     * Looks up by a list of APM config ids within one account, unlike getAllConfigsByType,
     * which also takes an application.
     */
    Map<String, AnalyticsBTTypeConversionPersistenceConfig> getConfigsWithApmConfigIds (List<String> apmConfigIds, long accountId);

    /**
     * Scoped by account only, with no application argument.
     */
    Map<String, String> getDisplayNameToFieldTypeOfExistingConfigs (String displayNameContainingString, long accountId);
}
