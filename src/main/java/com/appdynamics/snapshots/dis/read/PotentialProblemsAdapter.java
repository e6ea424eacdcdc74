/*
 * Answers a potential-problems query for one request segment. It checks the caller's permission on
 * the application, fits the time range to snapshot retention, and passes a filter to the injected
 * analyzer. As a singleton, one instance serves all callers; its fields are final and set only in
 * the constructor.
 */
package com.appdynamics.snapshots.dis.read;

import com.appdynamics.dis.snapshots.read.api.dto.PotentialProblem;
import com.appdynamics.dis.snapshots.read.api.filter.PotentialProblemsFilter;
import com.appdynamics.dis.snapshots.read.api.view.RSDPotentialProblemAnalyzer;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collections;
import java.util.List;

@Singleton
public class PotentialProblemsAdapter {

    private final RSDPotentialProblemAnalyzer potentialProblemAnalyzer;
	private final IConfigurationManagerInternal configManager;
	private final SnapshotReadPermissionChecker permissionChecker;
    private static final String EMBEDDED_MODE_BACKEND_ID = "default";
	
	@Inject
    PotentialProblemsAdapter(IConfigurationManagerInternal configManager, SnapshotReadPermissionChecker permissionChecker, RSDPotentialProblemAnalyzer potentialProblemAnalyzer) {
		this.configManager = configManager;
		this.permissionChecker = permissionChecker;
        this.potentialProblemAnalyzer = potentialProblemAnalyzer;
	}
	
	
	public List<PotentialProblem> getPotentialProblems(String rsdGuid, long appId, long btId, int executionTimeThreshold, TimeRangeSpecifier timeRangeSpecifier, int maxRSDs,
            int maxExitCalls, int maxErrors, int maxMethods, int maxThreadContention, boolean archived) throws ServerException {
        // Read on every call and passed to the filter as its timeout.
        int queryTimeOut = ControllerFlags.getInstance().getQueryTimeoutInSeconds();

		// check permissions
		permissionChecker.checkPermission(Collections.singleton(Long.valueOf(appId)));
		// Throws IllegalArgumentException when the range lies wholly outside the bounds, otherwise
		// returns the range or an adjusted copy; archived widens the lower bound to 365 days back.
		TimeRangeSpecifier trs = InputValidator.validateTimeRangeSpecifier(timeRangeSpecifier, configManager.getSnapshotsRetentionPeriod(), archived);	
		
		// Start and end become epoch milliseconds from the validated range, not the caller's
		// original one; the backend id matches the single "default" controller pair.
		PotentialProblemsFilter filter = new PotentialProblemsFilter.Builder()
                .setBackendId(EMBEDDED_MODE_BACKEND_ID)
                .setGuid(rsdGuid)
                .setAppId(appId)
                .setBtId(btId)
                .setExecutionTimeThreshold(executionTimeThreshold)
                .setStartTime(trs.getTimeRange().getStartTime().getTime())
                .setEndTime(trs.getTimeRange().getEndTime().getTime())
                .setMaxRSDs(maxRSDs)
                .setMaxExitCalls(maxExitCalls)
                .setMaxErrors(maxErrors)
                .setMaxMethods(maxMethods)
                .setMaxThreadContentions(maxThreadContention)
                .setTimeOut(queryTimeOut)
                .build();
		// The archived flag is set on the built filter rather than through the builder chain.
		filter.setArchived(archived);
		List<PotentialProblem> potentialProblems = potentialProblemAnalyzer.getPotentialProblems(filter);

		// The analyzer's list is returned unchanged.
		return potentialProblems;
	}

}
