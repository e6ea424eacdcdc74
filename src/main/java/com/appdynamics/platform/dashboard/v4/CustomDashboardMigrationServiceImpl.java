/*
 * Grants default dashboard v4 permissions to existing built-in roles on a background thread. init
 * hands the job to a single-threaded executor registered by name and returns the job's Future. The
 * job runs on one JDBC connection with auto-commit off. For each role name it collects every
 * matching role id, checks whether that role already holds the action for the DASHBOARD_V4 entity
 * type, and inserts the grant only if it is missing, taking the id from the permission sequence
 * row and then advancing that row. All inserts commit together and the migration is then marked
 * done; any failure rolls everything back and fails the Future.
 */
package com.appdynamics.platform.dashboard.v4;

import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class CustomDashboardMigrationServiceImpl implements CustomDashboardMigrationService {

	private static final Logger logger = LoggerFactory.getLogger(CustomDashboardMigrationServiceImpl.class);

	private static final String ACCOUNT_ROLE_TABLE = "controller.account_role";
	private static final String PERMISSION_TABLE = "mds_rbac.legacy_permission";
	private static final String SEQUENCE_TABLE = "controller.sequence";

	/**
	 * The new row's id is read from the sequence row inside the insert itself; every row gets
	 * version 0, a NULL entity_id and allowed set to 1.
	 */
	private static final String INSERT_PERMISSIONS_FOR_DASHBOARD_V4 = "INSERT INTO " + PERMISSION_TABLE + " " +
			"(" +
			"id, version, account_role_id, entity_type, entity_id, permission_action, allowed" +
			") " +
			"VALUES (" +
			"(SELECT seq_value FROM " + SEQUENCE_TABLE + " WHERE seq_name='permission'), " +
			"0, ?, 'DASHBOARD_V4', NULL, ?, 1" +
			")";

	/**
	 * May match several rows, and every matching id is collected.
	 */
	private static final String FIND_ACCOUNT_ROLE_ID_BY_ROLE_NAME = "SELECT id FROM " + ACCOUNT_ROLE_TABLE + " WHERE name = ?";

	private static final String FIND_PERMISSION_ID_WITH_ACTION_TYPE_AND_ROLE_AND_ENTITY_TYPE = "SELECT id FROM " + PERMISSION_TABLE + " " +
			"WHERE " +
			"permission_action = ? AND " +
			"account_role_id = ? AND entity_type = ?";

	/**
	 * Runs after each successful insert so the next insert reads a fresh id; for example,
	 * seq_value 500 gives the new permission id 500 and then becomes 501.
	 */
	private static final String UPDATE_SEQUENCE_PERMISSION = "UPDATE " + SEQUENCE_TABLE + " " +
			"SET seq_value = seq_value + 1 " +
			"WHERE seq_name = 'permission'";

	private final DataSource dataSource;
	private final ExecutorRegistry executorRegistry;
	private final IConfigurationManagerInternal configManager;

	@Inject
	public CustomDashboardMigrationServiceImpl(ExecutorRegistry executorRegistry,
	                                           @ControllerDataSource DataSource dataSource,
	                                           IConfigurationManagerInternal configManager) {
		this.executorRegistry = executorRegistry;
		this.dataSource = dataSource;
		this.configManager = configManager;
	}

	@Override
	public synchronized Future<Void> init() {
		ExecutorService executorService = executorRegistry.registerExecutorIfAbsent("customDashboardMigrationV4Initialization",
				ExecutorConfig.singleThreadedExecutor()).get();

		// The task returns null only to satisfy Callable, so the Future reports either completion
		// or the wrapped failure.
		return executorService.submit(() -> {
			insertDefaultPermittedActions();
			return null;
		});
	}

	private void insertDefaultPermittedActions() {
		Connection conn = null;
		boolean isAutoCommit = false;
		try {
			conn = dataSource.getConnection();
			// Remembered so that the connection's original mode is restored in the finally block
			// before the connection is closed.
			isAutoCommit = conn.getAutoCommit();
			// Turned off so that all grants below land in one transaction, and a failure partway
			// through leaves none of them.
			conn.setAutoCommit(false);

			logger.info("Begin: Inserting default permissions for entity type: {}", EntityType.DASHBOARD_V4.name());

			//Add View, Edit, Delete permission to Account Administrator
			Set<Long> allAccountAdministratorsIds = getAllAccountRoleIds("Account Administrator", conn);
			insertDashboardV4PermissionIfRequired(allAccountAdministratorsIds, PermissionAction.VIEW, conn);
			insertDashboardV4PermissionIfRequired(allAccountAdministratorsIds, PermissionAction.EDIT, conn);
			insertDashboardV4PermissionIfRequired(allAccountAdministratorsIds, PermissionAction.DELETE, conn);

			//Add View, Edit, Delete permission to Administrator
			Set<Long> allAdministratorIds = getAllAccountRoleIds("Administrator", conn);
			insertDashboardV4PermissionIfRequired(allAdministratorIds, PermissionAction.VIEW, conn);
			insertDashboardV4PermissionIfRequired(allAdministratorIds, PermissionAction.EDIT, conn);
			insertDashboardV4PermissionIfRequired(allAdministratorIds, PermissionAction.DELETE, conn);

			//Add View Dashboards Permission to Dashboard Viewer
			Set<Long> allDashboardViewerIds = getAllAccountRoleIds("Dashboard Viewer", conn);
			insertDashboardV4PermissionIfRequired(allDashboardViewerIds, PermissionAction.VIEW, conn);

			// Add View Dashboard default permission to user
			Set<Long> allUserRoleIds = getAllAccountRoleIds("User", conn);
			insertDashboardV4PermissionIfRequired(allUserRoleIds, PermissionAction.VIEW, conn);

			logger.info("END: Successfully inserted default permissions to existing default roles");

			// The done flag is set only after a successful commit, so a failed run is never
			// recorded as finished.
			conn.commit();
			configManager.setCustomDashboardV4MigrationDone();
		} catch (Exception e) {
			logger.error("Unable to insert default permissions for " + EntityType.DASHBOARD_V4.name() + "to existing default roles", e);
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException rollbackException) {
					logger.error("Unable to roll back SQL Connection", rollbackException);
				}
			}
			// Rethrown so that the Future returned by init completes exceptionally.
			throw new RuntimeException(e);
		} finally {
			try {
				if (conn != null) {
					conn.setAutoCommit(isAutoCommit);
					conn.close();
				}
			} catch (SQLException e) {
				logger.error("Unable to close SQL Connection", e);
			}
		}
	}

	/**
	 * Role ids that already hold this action are skipped, and an empty set inserts nothing.
	 * Example: ids {4, 9, 12} with VIEW already present for 9 inserts VIEW rows for 4 and 12 only.
	 */
	private void insertDashboardV4PermissionIfRequired(Set<Long> accountRoleIds, PermissionAction permissionAction, Connection conn) {
		accountRoleIds.stream()
				.filter(accountRoleId -> !isDashboardV4PermissionAlreadyExist(accountRoleId, permissionAction, conn))
				.forEach(accountRoleId -> insertDashboardV4PermissionIfRequired(accountRoleId, permissionAction, conn));
	}

	/**
	 * Inserts without checking; the set overload filters out existing grants before calling this.
	 */
	private void insertDashboardV4PermissionIfRequired(long accountRoleId, PermissionAction permissionAction, Connection connection) throws RuntimeException {
		try (PreparedStatement statement = connection.prepareStatement(INSERT_PERMISSIONS_FOR_DASHBOARD_V4)) {
			statement.setLong(1, accountRoleId);
			statement.setString(2, permissionAction.name());

			int rowCount = statement.executeUpdate();
			// The sequence is advanced only when a row went in, so the next insert reads a new id
			// instead of the one just used.
			if (rowCount > 0) {
				try (PreparedStatement updateSequence = connection.prepareStatement(UPDATE_SEQUENCE_PERMISSION)) {
					updateSequence.executeUpdate();
				}
			}
		} catch (SQLException e) {
			logger.info("Exception while executing {} - accountRole: {}, permissionAction: {}", INSERT_PERMISSIONS_FOR_DASHBOARD_V4, accountRoleId, permissionAction, e);
			// Wrapped as unchecked because this runs inside a stream lambda; the outer catch then
			// rolls back the whole transaction.
			throw new RuntimeException(e);
		}
	}

	private Set<Long> getAllAccountRoleIds(String accountRoleName, Connection conn) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(FIND_ACCOUNT_ROLE_ID_BY_ROLE_NAME)) {
			stmt.setString(1, accountRoleName);
			try (ResultSet result = stmt.executeQuery()) {
				Set<Long> roleIds = new HashSet<>();
				while (result.next()) {
					roleIds.add(result.getLong(1));
				}
				return roleIds;
			}
		} catch (SQLException e) {
			logger.info("Exception while executing [{}] - accountRoleName: {}", FIND_ACCOUNT_ROLE_ID_BY_ROLE_NAME, accountRoleName, e);
			throw e;
		}
	}

	private boolean isDashboardV4PermissionAlreadyExist(long accountRoleId, PermissionAction permissionAction, Connection conn) throws RuntimeException {
		try (PreparedStatement stmt = conn.prepareStatement(FIND_PERMISSION_ID_WITH_ACTION_TYPE_AND_ROLE_AND_ENTITY_TYPE)) {
			stmt.setString(1, permissionAction.name());
			stmt.setLong(2, accountRoleId);
			stmt.setString(3, EntityType.DASHBOARD_V4.name());
			try (ResultSet result = stmt.executeQuery()) {
				// Any matching row counts as an existing grant, and an empty result means the
				// grant is missing.
				return result.next();
			}
		} catch (SQLException e) {
			logger.info("Exception while executing [{}] - accountRole: {}, permissionAction: {}", FIND_PERMISSION_ID_WITH_ACTION_TYPE_AND_ROLE_AND_ENTITY_TYPE, accountRoleId, permissionAction, e);
			throw new RuntimeException(e);
		}
	}

}
