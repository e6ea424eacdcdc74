/*
 * Starts the dashboard v4 migration in the background and returns its Future.
 */
package com.appdynamics.platform.dashboard.v4;

import java.util.concurrent.Future;

public interface CustomDashboardMigrationService {

	Future<Void> init();

}
