package com.appdynamics.eum.api;

/**
 * Bound to AnalyticsCrashDashboardManagerImpl as a singleton in EumModule.
 */
public interface AnalyticsCrashDashboardManager
{
	/**
	 * Try to set the status of the specified crash group to the specified
	 * status.
	 *
	 * @param applicationId the id of the application
	 * @param crashGroupId the id of the crash group
	 * @param status the desired status
	 * @throws Exception on error
	 */
	void setEumMobileCrashGroupStatus(long applicationId, String crashGroupId, String status) throws Exception;

}
