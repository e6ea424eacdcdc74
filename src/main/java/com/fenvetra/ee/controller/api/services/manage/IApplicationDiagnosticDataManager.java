package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.AppAgentOperationFilter;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ErrorPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.eumcloud.PagePerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ADThrowable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ErrorADDPerfData;
import com.fenvetra.ee.controller.api.dto.ui.PagePerformanceSummaryAndPercentileInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Set;

import javax.ejb.Local;

/**
 * Local EJB view: only in-process callers, with arguments and results passed by reference.
 */
@Local
public interface IApplicationDiagnosticDataManager {

	public ApplicationDiagnosticData[] getApplicationDiagnosticDatas(ApplicationDiagnosticDataFilter applicationDiagnosticDataFilter)
            throws ServerException;
    
    /**
     * Snapshot ids arrive as one String here, but as long varargs in getStackTraceDetails. This
     * method also declares no checked exception.
     */
    public ApplicationDiagnosticData[] getApplicationDiagnosticData(
            String snapshotIds);
    

        /**
        * Return details for application diagnostic data.
        */
       public ApplicationDiagnosticData[] getApplicationDiagnosticDatasDetails(ApplicationDiagnosticDataFilter applicationDiagnosticDataFilter)
           throws ServerException;
       
       

	/**
	 * Returns the list of error details performance for each error id,
	 * each represented by a {@link ErrorPerformanceSummary} Object.
	 * <p> If an error is not present in the time range, null or empty list  will be returned.
	 * 
	 */
	public ErrorPerformanceSummary[] getErrorPerformanceSummaries(EntityDefinition entity,TimeRangeSpecifier timeRangeSpecifier,boolean includeExcluded) throws ServerException;



    /**
    * Delete application diagnostic data
    */
   public ApplicationDiagnosticData[] deleteApplicationDiagnosticDatas(long... applicationDiagnosticDataIds) throws ServerException;


    /**
     * The first four arguments are all long ids, so a swapped pair still compiles and looks up a
     * different key. Declares no checked exception.
     */
    public ApplicationDiagnosticData getExistingDataByKeyAndType(long nodeId, long componentId, long applicationId, long mobileApplicationId, String key, ApplicationDiagnosticDataType addType);

	/**
	 * Single lookup by id. Failures surface as ServerException.
	 */
	public ApplicationDiagnosticData getApplicationDiagnosticDataById(long applicationDiagnosticDataId) throws ServerException;


	/**
     * Exclude application diagnostic data
     */
    public long[] excludeApplicationDiagnosticDatas(long... applicationDiagnosticDataIds ) throws ServerException;	

    /**
     * Update exclude status of application diagnostic data
     */
    public long[] excludeApplicationDiagnosticData(boolean exclude, long... applicationDiagnosticDataIds ) throws ServerException;
    
    
    /**
     * Un Exclude application diagnostic data
     */
    public long[] unExcludeApplicationDiagnosticDatas(long... applicationDiagnosticDataIds ) throws ServerException;

    
    /**
     * Renames one entry by id and returns nothing.
     */
    public void setApplicationDiagnosticDataName(long applicationDiagnosticDataId, String name) throws ServerException;


    /***
     * Returns the list of exception chains captured for an Error/Snapshot or ADD. Each exception chain is represented by
     * a list of Exception objects. The list of exceptions is ordered by the outermost (top level exception first), to
     * the innermost exception (root exception).
     *
     * @param ids ids of the application diagnostic data (ADD) entries
     * @throws ServerException
     */
    public ADThrowable[][] getStackTraceDetails(long... ids) throws ServerException;


    /**
     * Same long varargs form as getStackTraceDetails, so callers can pass the same application
     * diagnostic data ids to both.
     */
    public NameValuePair[] getStackTraceNameValuePair(long... applicationDiagnosticDataIds) throws ServerException;

    /**
     * Returns the application diagnostic data referenced by the given config entity, paginated by start and end.
     */
    public ApplicationDiagnosticData[] getApplicationDiagnosticDatasReferencedByConfigEntityPaginated(EntityDefinition entity,int start, int end) throws ServerException;

    /**
     *
     * @param applicationId
     * @param timeRangeSpecifier
     * @param skipBaseAndVirtualPageAggregation
     * @param excludeMode
     * @return a PagePerformanceSummaryAndPercentileInfo instance encapsulating the array of unexcluded and/or excluded PagePerformanceSummary objects for all <i>Page</i> types as well as
     *         the percentile related information including the user-defined range and percentile configured for the requested application.
     * @throws ServerException
     */
    public PagePerformanceSummaryAndPercentileInfo getPagePerformanceSummariesAndPercentileInfo(long applicationId, TimeRangeSpecifier timeRangeSpecifier, boolean skipBaseAndVirtualPageAggregation, ApplicationDiagnosticDataFilter.ExcludeMode excludeMode) throws ServerException;

    /**
     * Excluded from AS3 code generation. Unlike the summary method above, it takes a Set of page
     * names and no exclude mode.
     */
    @AS3CodeGen(exclude=true)
    public PagePerformanceSummary[] getUnexcludedBaseAndVirtualPagePerformanceSummaries(long applicationId, TimeRangeSpecifier timeRangeSpecifier, boolean skipBaseAndVirtualPageAggregation, Set<String> pageNames) throws ServerException;

    /**
     *
     * @param applicationId
     * @param timeRangeSpecifier
     * @return a PagePerformanceSummaryAndPercentileInfo instance encapsulating the array of unexcluded and excluded Mobile PagePerformanceSummaryObjects as well as
     *         the percentile related information including the user-defined range and percentile configured for the requested application.
     * @throws ServerException
     */
    public PagePerformanceSummaryAndPercentileInfo getMobilePerformanceSummariesAndPercentileInfo(long applicationId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * Takes a tier id and a business transaction id (0 for all of them) together with the time range.
     */
    ErrorADDPerfData[] getErrorADDStats(long componentId, long btId, TimeRangeSpecifier timeRange) throws ServerException;


    /**
     * Keyed by entity type, entity id, ADD type and name, and declares no checked exception.
     */
    public ApplicationDiagnosticData getCachedADD(EntityType entityType, long entityId, ApplicationDiagnosticDataType addType, String name);

    /**
     * Returns the Prefix for the specified ADD, used for exclusion
     * @param addType Type of connection for which we require the prefix
     */
    public String getADDPrefixForType(ApplicationDiagnosticDataType addType);

    /**
     * Checks if an application has reached its limit of EUM ADDs
     * @param applicationId Value indicating the application id
     * @return true if application ADD limit has been reached, else false
     * @throws ServerException
     */
    public boolean isEumCloudPageLimitReached(long applicationId) throws ServerException;

    /**
     * Filters one application's ADDs by type. Compare getStaleADDsForApplication below, which
     * takes the same arguments but returns only stale ADDs.
     */
    public ApplicationDiagnosticData[] getADDsForApplication(long applicationId, ApplicationDiagnosticDataType addType) throws ServerException;

    /**
     * Returns all stale ADDs of the given type.
     * @param addType type of the ADDs
     * @return All stale ADDs across all applications for the account.
     * @throws ServerException
     */
    public ApplicationDiagnosticData[] getStaleADDsForAccount(ApplicationDiagnosticDataType addType) throws ServerException;
    
    /**
     * Returns all stale ADDs of the given type.
     * @param applicationId application that is being searched.
     * @param addType type of the ADDs
     * @return All stale ADDs for the specified applicationId.
     * @throws ServerException
     */
    public ApplicationDiagnosticData[] getStaleADDsForApplication(long applicationId, ApplicationDiagnosticDataType addType) throws ServerException;
    
    /**
     * Creates an operation for the app agent of the node the operation names.
     */
    public AppAgentOperation createAppAgentOperationOnNode(AppAgentOperation operation) throws ServerException;

    /**
     * Returns the app agent operations that match the filter.
     */
    public AppAgentOperation[] getAgentOperations(AppAgentOperationFilter filter) throws ServerException;

    /**
     * Deletes the app agent operations with the given ids.
     */
    public void deleteAppAgentOperations(long... operationIds) throws ServerException;

}
