/*
 * Contract for JMX metric rules grouped into rule collections: rules and collections are created,
 * updated and deleted, a collection can be copied under a new name, and an uploaded configuration
 * is imported into an application by token.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRuleCollection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IJMXConfigManager
{
    JMXMetricRule createRule(JMXMetricRule rule) throws ServerException;

    void deleteRules(long... rules) throws ServerException;

    /**
     * Declares no ServerException, unlike the other methods here.
     */
    JMXMetricRuleCollection[] getRuleCollectionsForApplication(long applicationId);

    JMXMetricRule[] getRules(long collectionId) throws ServerException;

    JMXMetricRule updateRule(JMXMetricRule rule) throws ServerException;

    JMXMetricRuleCollection createRuleCollection(JMXMetricRuleCollection jmxMetricRuleCollection) throws ServerException;

    JMXMetricRuleCollection copyRuleCollection(long jmxMetricRuleCollectionId, String newName) throws ServerException;

    void deleteRuleCollections(long... ids) throws ServerException;

    JMXMetricRuleCollection updateRuleCollection(JMXMetricRuleCollection rule) throws ServerException;

    void importUploadedConfig(String token, long applicationId) throws ServerException;
}
