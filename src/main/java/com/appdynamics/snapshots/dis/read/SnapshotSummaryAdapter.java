/*
 * Fetches the summary of a single snapshot after checking that the caller may view its
 * application. getRSDForSummary checks permission first, so nothing is queried for an application
 * the user cannot view. It then normalizes the requested time range against the configured
 * snapshot retention and the archived flag. Finally it passes guid, app, BT, range and the
 * controller query timeout to the injected SnapshotSummaryRetriever.
 */
package com.appdynamics.snapshots.dis.read;

import com.appdynamics.dis.snapshots.read.api.filter.SnapshotSummaryFilter;
import com.appdynamics.dis.snapshots.read.api.view.SnapshotSummaryRetriever;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collections;

@Singleton
public class SnapshotSummaryAdapter
{
    private final SnapshotSummaryRetriever snapshotSummary;
    private final IConfigurationManagerInternal configManager;
    private final SnapshotReadPermissionChecker permissionChecker;
    /**
     * Passed as the backend id of every summary filter built here.
     */
    private final static String EMBEDDED_MODE_BACKEND_ID = "default";


    @Inject
    SnapshotSummaryAdapter(IConfigurationManagerInternal configManager,
            SnapshotReadPermissionChecker permissionChecker,
            SnapshotSummaryRetriever snapshotSummary
            )
    {
        this.configManager = configManager;
        this.permissionChecker = permissionChecker;
        this.snapshotSummary = snapshotSummary;
    }



    public RequestSegmentData getRSDForSummary(String rsdGuid, long appId, long btId, TimeRangeSpecifier timeRangeSpecifier, boolean archived)
            throws ServerException
    {
        // Timeout in seconds from controller flags, passed to the filter unchanged.
        int queryTimeOut = ControllerFlags.getInstance().getQueryTimeoutInSeconds();
        permissionChecker.checkPermission(Collections.singleton(appId));

        // The validated range, not the caller's, supplies the start and end times below, both as
        // epoch milliseconds from Date.getTime.
        final TimeRangeSpecifier trs = InputValidator.validateTimeRangeSpecifier(timeRangeSpecifier,
                configManager.getSnapshotsRetentionPeriod(),
                archived);
        SnapshotSummaryFilter filter = new SnapshotSummaryFilter.Builder().setBackendId(EMBEDDED_MODE_BACKEND_ID)
                .setGuid(rsdGuid)
                .setAppId(appId)
                .setBtId(btId)
                .setStartTime(trs.getTimeRange().getStartTime().getTime())
                .setEndTime(trs.getTimeRange().getEndTime().getTime())
                .setTimeOut(queryTimeOut)
                .setArchived(archived)
                .build();
        return snapshotSummary.getRsdForSummary(filter);
    }
}
