package com.fenvetra.ee.controller.beans.analytics.client;

import com.appdynamics.analytics.controller.dto.mapping.FieldCategory;
import com.appdynamics.analytics.controller.dto.mapping.FieldDefinition;
import com.appdynamics.analytics.controller.dto.mapping.SignificantTermGroup;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Set;

/**
 *
 * A utility class for getting data from the Search. All methods that do not have IPC should throw an InternalServerException
 * that will able IWebAppExceptionHandler to construct a Server status 500 in the response.
 */
public interface AnalyticsDataTransferClient
{

    /**
     * Retrieves transaction flow map
     */
    BusinessTransactionObjectPerformanceDetails getTransactionFlowMap(String accountName, String accessKey, String eventType, String transactionID);

    /**
     * Takes the account name and access key, the event type, the requested percentiles and the
     * metric name. The layout of the returned two-dimensional array is set by the implementation.
     */
    MetricData[][] getPercentiles(String accountName,
                                  String accessKey,
                                  String eventType,
                                  long[] percentiles,
                                  String metricName);

    /**
     * The field definition getters declare InternalServerException, which per the interface
     * contract lets the web exception handler answer with status 500.
     */
    List<FieldDefinition> getBTFieldDefinitions(String accountName, String accessKey) throws InternalServerException;

    List<FieldDefinition> getLogFieldDefinitions(String accountName, String accessKey) throws InternalServerException;

    List<FieldDefinition> getBrowserRecordFieldDefinitions(String accountName, String accessKey) throws InternalServerException;

    List<FieldDefinition> getBrowserResourceRecordFieldDefinitions(String accountName, String accessKey) throws InternalServerException;

    List<FieldDefinition> getSyntheticFieldDefinitions(String accountName, String accessKey) throws InternalServerException;

    List<FieldDefinition> getIotFieldDefinitions(String accountName, String accessKey) throws InternalServerException;

    List<FieldDefinition> getWebSessionFieldDefinitions(String accountName, String accessKey) throws InternalServerException;

    List<FieldDefinition> getMobileSessionFieldDefinitions(String accountName, String accessKey) throws InternalServerException;

    /**
     * Custom event definitions are looked up by the custom event schema name, besides the account
     * name and access key that the other field definition getters take.
     */
    List<FieldDefinition> getCustomEventFieldDefinitions (String customEventSchemaName, String accountName, String accessKey) throws InternalServerException;

    List<FieldDefinition> getMobileNetworkRequestFieldDefinitions(String accountName, String accessKey) throws InternalServerException;

    List<FieldDefinition> getMobileCrashReportFieldDefinitions(String accountName, String accessKey) throws InternalServerException;

    List<FieldDefinition> getMobileNonFatalIssueRecordFieldDefinitions(String accountName, String accessKey) throws InternalServerException;

    /**
     * Returns a list of fieldDefinitions for a given type and category
     *
     * @param eventTypeConstant Name of the event type
     * @param fieldCategory category of the field
     * @param excludedKeys keys of the fields to leave out. Can be null
     */
    List<FieldDefinition> getFieldDefinitionsForType(String accountName, String accessKey, String eventTypeConstant, FieldCategory fieldCategory, Set<String> excludedKeys) throws InternalServerException;

    /**
     * Returns the path of the field in the mapping. The path includes the top-level category and the parent fields
     *
     * Eg. For a BT mapping:
     * {bt={RequestAgentRequestID={string_value={
     *     fields={string_value={index=analyzed}}, type=string, include_in_all=false}}
     * }}
     *
     * RequestAgentRequestID/string_value/fields/string_value is the path for that field
     *
     * @param fieldDefinition field definition of the field. The name and fieldCategory are required
     */
    String getPathInMapping(FieldDefinition fieldDefinition);

    /**
     * Return a list of significant term groups
     */
    List<SignificantTermGroup> getSignificantTermGroups(String accountName, String accessKey,
                                                        String eventType, String query, boolean enableBackgroundFilter)
            throws InternalServerException;

    /**
     * This method declares the broader ServerException instead of InternalServerException, so
     * callers must handle the wider type.
     */
    String getBtName(long btId) throws ServerException;

    /**
     * Add display names to inline fields of list query results.
     */
    String addDisplayNameToResults(String results);
}
