package com.fenvetra.ee.controller.beans.analytics.config;

import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionPersistenceConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import java.util.List;
import java.util.Map;

/**
 * Manages the Analytics BT type conversion configs derived from POJO and HTTP data gatherers.
 */
public interface IAnalyticsBTTypeConfigManager
{
    /**
     * For a newly created POJO data gatherer, creates the BT type conversion configs.
     *
     * @param pojo          POJO data gatherer that is newly created
     * @param btTypeConfigs POJO data gatherer config holding the type conversion configs to be saved
     * @return the BT type conversion configs that are created
     * @throws ServerException
     */
    List<AnalyticsBTTypeConversionPersistenceConfig> createBTTypeConversionConfigs(POJODataGathererConfig pojo,
                                                                                   POJODataGathererConfig btTypeConfigs)
            throws ServerException;

    /**
     * For a newly created HTTP data gatherer, creates the BT type conversion configs.
     *
     * @param http          HTTP data gatherer that is newly created
     * @param btTypeConfigs HTTP data gatherer config holding the type conversion configs to be saved
     * @return the BT type conversion configs that are created
     * @throws ServerException
     */
    List<AnalyticsBTTypeConversionPersistenceConfig> createBTTypeConversionConfigs(HTTPRequestDataGathererConfig http,
                                                                                   HTTPRequestDataGathererConfig btTypeConfigs)
            throws ServerException;

    /**
     * Gets POJO data gatherer config that is going to be updated and its updated version, and updates the BT type
     * conversion configs accordingly.
     *
     * @param originalPOJO  Version of POJO before its update request is saved
     * @param updatedPOJO   Version of POJO after its update request is saved
     * @param btTypeConfigs POJO data gatherer config holding the type conversion configs to be saved
     * @return Updated/Newly created BT type conversion configs after comparing given versions of POJO data gatherer's
     * @throws ServerException
     */
    List<AnalyticsBTTypeConversionPersistenceConfig> updateBTTypeConversionConfigs(POJODataGathererConfig originalPOJO,
                                                                                   POJODataGathererConfig updatedPOJO,
                                                                                   POJODataGathererConfig btTypeConfigs)
            throws ServerException;

    /**
     * Gets HTTP data gatherer config that is going to be updated and its updated version, and updates the BT type
     * conversion configs accordingly.
     *
     * @param originalHTTP  Version of HTTP Request Data Gatherer before its update request is saved
     * @param updatedHTTP   Version of HTTP Request Data Gatherer after its update request is saved
     * @param btTypeConfigs HTTP data gatherer config holding the type conversion configs to be saved
     * @return Updated/Newly created BT type conversion configs after comparing given versions of HTTP Request Data Gatherer
     * @throws ServerException
     */
    List<AnalyticsBTTypeConversionPersistenceConfig> updateBTTypeConversionConfigs(HTTPRequestDataGathererConfig originalHTTP,
                                                                                   HTTPRequestDataGathererConfig updatedHTTP,
                                                                                   HTTPRequestDataGathererConfig btTypeConfigs)
            throws ServerException;


    /**
     * Delete all BT type conversion configs for this POJO/HTTP data gatherer.
     */

    void deleteBTTypeConversionConfigs(POJODataGathererConfig pojo) throws ServerException;

    /**
     * HTTP counterpart of the POJO delete above; the shared comment before that one covers both.
     */
    void deleteBTTypeConversionConfigs(HTTPRequestDataGathererConfig http) throws ServerException;

    /**
     * Get a map of all AnalyticsBTTypeConversionPersistenceConfig entries for the given config type and application ID.
     * @param configType The configuration type
     * @param applicationId The application ID
     */
    Map<String, AnalyticsBTTypeConversionPersistenceConfig> getBTTypeConversionConfigsByConfigType(
            String configType, long applicationId) throws ServerException;

    /**
     * Get a map of all AnalyticsBTTypeConversionPersistenceConfig entries associated with the given APM config IDs.
     *
     * @param apmConfigIds The list of APM configuration IDs.
     */
    Map<String, AnalyticsBTTypeConversionPersistenceConfig> getBTTypeConversionConfigsByApmConfigId(
            List<String> apmConfigIds
    ) throws UnauthorizedAccessException;
}
