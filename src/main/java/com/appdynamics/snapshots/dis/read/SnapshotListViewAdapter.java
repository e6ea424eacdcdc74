/*
 * Serves snapshot list requests. It first adjusts the incoming filter and checks permission for
 * its first application id. It requires exactly one application id, validates the time range and
 * builds a query scope with a row limit. It then dispatches to one of three list queries on the
 * injected view: slow-and-error, periodic collection or plain. Each query receives a target entity
 * and criteria built from the same filter.
 */
package com.appdynamics.snapshots.dis.read;

import com.appdynamics.dis.snapshots.read.api.dto.SnapshotListItem;
import com.appdynamics.dis.snapshots.read.api.filter.DataCollectorFilter;
import com.appdynamics.dis.snapshots.read.api.filter.QueryScope;
import com.appdynamics.dis.snapshots.read.api.filter.SnapshotListFilter;
import com.appdynamics.dis.snapshots.read.api.view.SnapshotListView;
import com.appdynamics.dis.snapshots.read.mysql.list.SnapshotListTargetEntity;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RSDDataCollectorFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collections;

public class SnapshotListViewAdapter {
    
    /**
     * Matches the single controller pair named "default" that the configuration builder registers.
     */
    private static final String EMBEDDED_MODE_BACKEND_ID = "default";
    /**
     * Compared, together with the next constant, against the filter's deep-dive policy to detect
     * periodic collection.
     */
    private static final String OCCURENCE_SAMPLING = "OCCURRENCE_SAMPLING";
    private static final String TIME_SAMPLING = "TIME_SAMPLING";

    private SnapshotListView snapshotListView;
    private IConfigurationManagerInternal configManager;
    private SnapshotReadPermissionChecker permissionChecker;

    @Inject
    SnapshotListViewAdapter(IConfigurationManagerInternal configManager, SnapshotReadPermissionChecker permissionChecker, SnapshotListView snapshotListView) {
        this.configManager = configManager;
        this.permissionChecker = permissionChecker;
        this.snapshotListView = snapshotListView;
    }

    public SnapshotListItem[] getSnapshotList(RequestSegmentDataFilter filter) throws ServerException {

        // Runs before any field is read, so the permission check, validation and query all see the
        // adjusted filter.
        SnapshotListViewUtil.adjustFilter(filter);

        // check permissions
        permissionChecker.checkPermission(Collections.singleton(Long.valueOf(filter.getApplicationIds()[0])));

        // only a single application id is supported
        if (filter.getApplicationIds().length != 1) {
            // Reached only after the permission check on the first id has passed.
            throw new com.fenvetra.ee.controller.api.exceptions.IllegalArgumentException("Should only be given a single application id.");
        }

        // checking Time Range Specifier
        TimeRangeSpecifier trs = InputValidator.validateTimeRangeSpecifier(filter.getRangeSpecifier(), configManager.getSnapshotsRetentionPeriod(), filter.isArchived());

        // Zero or negative means the client left it unset; for example getMaxRows() = 0 falls back
        // to the controller's default row count.
        int maxRows = filter.getMaxRows();
        // if not set by client, use the default from controller
        if (filter.getMaxRows() <= 0) {
            maxRows = ControllerFlags.getInstance().getDefaultMaxRowsForRSDRetrieval();
        }
        // Times come from the validated range, so an adjusted range narrows the query.
        QueryScope queryScope = new QueryScope();
        queryScope.setStartTime(trs.getTimeRange().getStartTime().getTime());
        queryScope.setEndTime(trs.getTimeRange().getEndTime().getTime());
        queryScope.setMaxRows(maxRows);
        
        SnapshotListItem[] result;
        // Order matters: the bad-request flag wins even when the deep-dive policy would also mark
        // periodic collection.
        if (filter.isBadRequest()) {
            result = snapshotListView.getSlowAndErrorList(EMBEDDED_MODE_BACKEND_ID, buildTargetEntity(filter), buildListCriteria(filter), queryScope);
        }
        else if (isPeriodicCollectionRequest(filter)) {
            result = snapshotListView.getPeriodicCollectionList(EMBEDDED_MODE_BACKEND_ID, buildTargetEntity(filter), buildListCriteria(filter), queryScope);
        }
        else {
            result = snapshotListView.getSnapshotList(EMBEDDED_MODE_BACKEND_ID, buildTargetEntity(filter), buildListCriteria(filter), queryScope);
        }
        return result;
    }

    /**
     * True only for exactly two policy entries, OCCURRENCE_SAMPLING first and TIME_SAMPLING
     * second; the reversed order or a third entry gives false.
     */
    private boolean isPeriodicCollectionRequest(RequestSegmentDataFilter filter) {
        
        if (filter.getDeepDivePolicy() !=null && filter.getDeepDivePolicy().length == 2){
            if (filter.getDeepDivePolicy()[0].equals(OCCURENCE_SAMPLING) && filter.getDeepDivePolicy()[1].equals(TIME_SAMPLING)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Component ids take precedence over node ids, and only the first element of either array is
     * used; with component ids {7} and node ids {12} the target is component 7. With neither, the
     * target is the application alone.
     */
    private SnapshotListTargetEntity buildTargetEntity(RequestSegmentDataFilter filter) {

        SnapshotListTargetEntity targetEntity;
        // app component
        if (filter.getApplicationComponentIds() != null && filter.getApplicationComponentIds().length > 0) {
            EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, filter.getApplicationComponentIds()[0]);
            targetEntity = new SnapshotListTargetEntity(filter.getApplicationIds()[0], entityDefinition);
        }
        else if (filter.getApplicationComponentNodeIds() != null && filter.getApplicationComponentNodeIds().length > 0) {
            EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, filter.getApplicationComponentNodeIds()[0]);
            targetEntity = new SnapshotListTargetEntity(filter.getApplicationIds()[0], entityDefinition);
        }
        // just app id
        else {
            targetEntity = new SnapshotListTargetEntity(filter.getApplicationIds()[0]);
        }
        return targetEntity;
    }

    private SnapshotListFilter buildListCriteria(RequestSegmentDataFilter filter) {

        // All three list queries get criteria built freshly from the same filter.
        SnapshotListFilter listCriteria = new SnapshotListFilter();
        listCriteria.setArchived(filter.isArchived());

        // setting guid
        listCriteria.setGuid(filter.getGuids() == null || filter.getGuids().length <= 0 ? null : filter.getGuids()[0]);

        listCriteria.setUserExperiences(filter.getUserExperience());
        listCriteria.setBusinessTransactions(filter.getBusinessTransactionIds());
        listCriteria.setExecutionTime(filter.getExecutionTimeInMilis());
        listCriteria.setErrors(filter.getErrorIDs());

        listCriteria.setUrl(filter.getUrl());
        listCriteria.setSessionId(filter.getSessionId());
        listCriteria.setUserPrincipal(filter.getUserPrincipalId());
        // data collector
        listCriteria.setDataCollector(buildDataCollector(filter.getDataCollectorFilter()));

        // Dedup ids come from the server cursor when one is present, otherwise null.
        listCriteria.setDedupIds(filter.getServerCursor() != null ? filter.getServerCursor().getIdsToDeDuplicate() : null);

        return listCriteria;
    }

    /**
     * Returns null when no data collector filter was given; otherwise copies type, query name and
     * query value, each staying null when absent.
     */
    private DataCollectorFilter buildDataCollector(RSDDataCollectorFilter dcf) {
        
        if (dcf == null) {
            return null;
        }
        String type = null;
        String name = null;
        String value = null;
        
        if (dcf.getCollectorType() != null) {
            type = dcf.getCollectorType();
        }
        if (dcf.getQuery() != null) {
            if (dcf.getQuery().getName() != null) {
                name = dcf.getQuery().getName();    
            }
            if (dcf.getQuery().getValue() != null) {
                value = dcf.getQuery().getValue();
            }
        }
        return new DataCollectorFilter(type, name, value);
    }

}
