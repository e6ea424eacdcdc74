/*
 * Counts the top summary stats items for an application's first tier, aimed at the application's
 * first unresolved backend call, over the last 20 minutes. The public method fetches the tiers and
 * the unresolved backend calls through the component manager, builds a target identifier and a
 * time window, and combines them with the application id into a filter. It then asks the stats
 * reader for items at APPLICATION_COMPONENT level and counts the non-null ones. The fields are set
 * once in the constructor.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 *
 * Discover slow database calls.
 *
 */

public class SlowDatabaseCallManager extends ControllerManager {

    /**
     * Runs the top summary stats query with the filter built in this class.
     */
    private final TopSummaryStatsReader summaryStatsReader;
    private final ApplicationManager  applicationManager;
    private final ApplicationComponentManager applicationComponentManager;


    /**
     * Pause taken when the query returns no items.
     */
    private final long WAIT_TIME_IN_MILLIS = 10000; // 10 seconds
    private int counter = 30;

    /**
     * Constructor
     */

    public SlowDatabaseCallManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    /**
     * @param controllerClient An @ControllerClient
     */

    public SlowDatabaseCallManager(final ControllerClient controllerClient){
        super(controllerClient);
        summaryStatsReader = new TopSummaryStatsReader(controllerClient);
        applicationManager = new ApplicationManager(controllerClient);
        applicationComponentManager = new ApplicationComponentManager(controllerClient);
    }

    /**
     * gets the number of top summary stat items retrieved for a given application
     *
     * @param appName An @String
     * @return 0 for no items
     * @throws ServerException
     * @throws InterruptedException
     */
    public int getNumberOfTopSummaryStatsItem(final String appName) throws ServerException, InterruptedException {
        final ApplicationComponent[] applicationComponents  = applicationComponentManager.getAllApplicationComponents(appName);
        final UnresolvedBackendCallInfo[] unresolvedBackendCallInfos  = applicationComponentManager.getAllUnresolvedBackendCallInfos(appName);
        // Only the first unresolved backend call and, below, the first tier are used. An
        // application with none of either has a count of 0.
        if (unresolvedBackendCallInfos.length == 0 || applicationComponents.length == 0) {
            return 0;
        }
        // The query target is the first unresolved backend call, identified by its id.
        final TransactionFlowItemIdentifier toIdentifier = getTransactionFlowItemIdentifier(unresolvedBackendCallInfos[0]);
        // A fixed 20-minute window ending at the time of the call.
        final long durationInMin = 20L;
        final TimeRangeSpecifier timeRangeSpecifier = getTimeRangeSpecifier(durationInMin);
        // The application id comes from a separate lookup by name, and only the first tier goes
        // into the filter.
        final TopSummaryStatsFilter filter = getTopSummaryStatsFilter(applicationManager.getApplicationId(appName), applicationComponents[0], toIdentifier, timeRangeSpecifier);

        int itemCount = 0;

        // Items are requested at APPLICATION_COMPONENT level, which matches the tier id placed in
        // the filter.
        TopSummaryStatsItem[] topSummaryStatsItems = summaryStatsReader.getTopSummaryStatsItem(filter, EntityType.APPLICATION_COMPONENT);
        // With no item (an empty array or only null slots), the count is 0 after blocking the
        // thread for 10 seconds, so a caller that retries on 0 makes at most one query per 10 seconds.
        if (Arrays.stream(topSummaryStatsItems).allMatch(Objects::isNull)){
            Thread.sleep(WAIT_TIME_IN_MILLIS);
            return itemCount;
        }
        for (final TopSummaryStatsItem topSummaryStatsItem : topSummaryStatsItems) {
            // Null slots are skipped, so the result counts non-null items only.
            if (null != topSummaryStatsItem) itemCount++;
        }
        return itemCount;

    }

    /**
     * The application and the tier each go in as a one-element id array; node ids and type are
     * explicitly set to null rather than left as they were.
     */
    private TopSummaryStatsFilter getTopSummaryStatsFilter(final long appId, final ApplicationComponent applicationComponent, final TransactionFlowItemIdentifier toIdentifier, final TimeRangeSpecifier timeRangeSpecifier) {
        final TopSummaryStatsFilter filter = new TopSummaryStatsFilter();
        filter.setToIdentifier(toIdentifier);
        filter.setTimeRangeSpecifier(timeRangeSpecifier);
        filter.setApplicationComponentNodeIds(null);
        filter.setApplicationComponentIds(new long[]{applicationComponent.getId()});
        filter.setApplicationIds(new long[]{appId});
        filter.setType(null);
        return filter;
    }

    private TimeRangeSpecifier getTimeRangeSpecifier(final long durationInMin) {
        final long end = System.currentTimeMillis();
        // Minutes to milliseconds, e.g. 20 minutes gives 1200000 ms before now; the parameter is
        // long, so the multiplication is done in long arithmetic.
        final long start = end - durationInMin * 60 * 1000;

        final Date startTime = new Date(start);
        final Date endTime = new Date(end);

        final TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setStartTime(startTime);
        timeRangeSpecifier.setEndTime(endTime);
        // BETWEEN_TIMES makes the query use the explicit start and end dates set above.
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);

        return timeRangeSpecifier;
    }

    private TransactionFlowItemIdentifier getTransactionFlowItemIdentifier(final UnresolvedBackendCallInfo unresolvedBackendCallInfo) {
        final TransactionFlowItemIdentifier toIdentifier = new TransactionFlowItemIdentifier();
        // The component flag is cleared and only the unresolved backend call id is set on the
        // identifier.
        toIdentifier.setComponentIdentifier(false);
        toIdentifier.setUnresolvedBackendCallId(unresolvedBackendCallInfo.getId());
        return toIdentifier;
    }

}
