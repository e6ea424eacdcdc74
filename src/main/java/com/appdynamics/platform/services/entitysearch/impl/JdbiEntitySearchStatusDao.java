/*
 * Keeps the search-migration state in two tables, using statements run on a handle the caller
 * supplies; the DAO holds no state of its own. One table lists the entity types registered per
 * module, the other holds per-account status rows for each module and type. Types must be
 * registered before addModuleForAccount, because that method copies the types registered at that
 * moment into incomplete status rows, and types registered later do not reach accounts already set
 * up. The update methods set the completed flag at type, module or all-account scope, and
 * isIncompleteForAccount reports whether any row of an account is still incomplete.
 */
package com.appdynamics.platform.services.entitysearch.impl;

import java.util.Set;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatch;
import org.skife.jdbi.v2.util.BooleanColumnMapper;

/**
 * The migration state of the search index: the entity types each module migrates, and for each
 * account whether the migration of a module's entity type is complete.
 */
public class JdbiEntitySearchStatusDao {

    static final String MODULE_TYPE_TABLE_NAME = "entity_search_module_type";
    static final String STATUS_TABLE_NAME = "entity_search_migration_status";

    /**
     * INSERT IGNORE turns duplicate-key errors into skipped rows, so registering a module's types
     * again does not fail.
     */
    private static final String INSERT_MODULE_TYPE = "INSERT IGNORE INTO " + MODULE_TYPE_TABLE_NAME +
            " (module_name, entity_type) VALUES (:module_name, :entity_type)";

    /**
     * Adds an incomplete row for each entity type registered for the module; rows that exist stay
     * as they are.
     */
    private static final String INSERT_MODULE_FOR_ACCOUNT = "INSERT IGNORE INTO " + STATUS_TABLE_NAME +
            " (account_id, module_name, entity_type, completed, update_time)" +
            " SELECT :account_id, module_name, entity_type, 0, :update_time FROM " + MODULE_TYPE_TABLE_NAME +
            " WHERE module_name = :module_name";

    /**
     * Removes every row of the module for the account, complete or not; the module's registered
     * types stay.
     */
    private static final String DELETE_MODULE_FOR_ACCOUNT = "DELETE FROM " + STATUS_TABLE_NAME +
            " WHERE account_id = :account_id AND module_name = :module_name";

    /**
     * On an existing row only completed and update_time change.
     */
    private static final String UPSERT_STATUS = "INSERT INTO " + STATUS_TABLE_NAME +
            " (account_id, module_name, entity_type, completed, update_time)" +
            " VALUES (:account_id, :module_name, :entity_type, :completed, :update_time)" +
            " ON DUPLICATE KEY UPDATE completed = VALUES(completed), update_time = VALUES(update_time)";

    /**
     * Changes only rows that exist and adds none, unlike UPSERT_STATUS, so a module never added
     * for the account stays without rows.
     */
    private static final String UPDATE_MODULE_STATUS_FOR_ACCOUNT = "UPDATE " + STATUS_TABLE_NAME +
            " SET completed = :completed, update_time = :update_time" +
            " WHERE account_id = :account_id AND module_name = :module_name";

    /**
     * No account filter: the module's rows in every account change at once.
     */
    private static final String UPDATE_MODULE_STATUS = "UPDATE " + STATUS_TABLE_NAME +
            " SET completed = :completed, update_time = :update_time WHERE module_name = :module_name";

    /**
     * Sets one entity type of the module in every account; accounts without that row are left out.
     */
    private static final String UPDATE_MODULE_TYPE_STATUS = "UPDATE " + STATUS_TABLE_NAME +
            " SET completed = :completed, update_time = :update_time" +
            " WHERE module_name = :module_name AND entity_type = :entity_type";

    /**
     * EXISTS yields exactly one 0/1 row, also for an account with no rows.
     */
    private static final String IS_INCOMPLETE_FOR_ACCOUNT = "SELECT ( EXISTS ( SELECT * FROM " + STATUS_TABLE_NAME +
            " WHERE account_id = :account_id AND completed = 0))";

    public void registerEntityTypes(Handle handle, String moduleName, Set<String> entityTypes) {
        // An empty set returns before anything is sent to the database.
        if (entityTypes.isEmpty()) {
            return;
        }
        PreparedBatch batch = handle.prepareBatch(INSERT_MODULE_TYPE);
        // Each type becomes one batch entry with the same module name; for example, {"a","b"} for
        // module m sends the rows (m,a) and (m,b) in a single execute.
        for (String entityType : entityTypes) {
            batch.add().bind("module_name", moduleName).bind("entity_type", entityType);
        }
        batch.execute();
    }

    /**
     * A module with no registered types adds no rows, so the account still counts as migrated for
     * that module.
     */
    public void addModuleForAccount(Handle handle, String accountId, String moduleName, long updateTime) {
        handle.createStatement(INSERT_MODULE_FOR_ACCOUNT)
                .bind("account_id", accountId)
                .bind("module_name", moduleName)
                .bind("update_time", updateTime)
                .execute();
    }

    public void deleteModuleForAccount(Handle handle, String accountId, String moduleName) {
        handle.createStatement(DELETE_MODULE_FOR_ACCOUNT)
                .bind("account_id", accountId)
                .bind("module_name", moduleName)
                .execute();
    }

    public void updateStatus(Handle handle, String accountId, String moduleName, String entityType, boolean completed,
                             long updateTime) {
        // Creates the row when it is missing, so a type that is reported before
        // addModuleForAccount still gets a status.
        handle.createStatement(UPSERT_STATUS)
                .bind("account_id", accountId)
                .bind("module_name", moduleName)
                .bind("entity_type", entityType)
                .bind("completed", completed)
                .bind("update_time", updateTime)
                .execute();
    }

    public void updateModuleStatusForAccount(Handle handle, String accountId, String moduleName, boolean completed,
                                             long updateTime) {
        handle.createStatement(UPDATE_MODULE_STATUS_FOR_ACCOUNT)
                .bind("account_id", accountId)
                .bind("module_name", moduleName)
                .bind("completed", completed)
                .bind("update_time", updateTime)
                .execute();
    }

    public void updateModuleStatus(Handle handle, String moduleName, boolean completed, long updateTime) {
        handle.createStatement(UPDATE_MODULE_STATUS)
                .bind("module_name", moduleName)
                .bind("completed", completed)
                .bind("update_time", updateTime)
                .execute();
    }

    public void updateModuleTypeStatus(Handle handle, String moduleName, String entityType, boolean completed,
                                       long updateTime) {
        handle.createStatement(UPDATE_MODULE_TYPE_STATUS)
                .bind("module_name", moduleName)
                .bind("entity_type", entityType)
                .bind("completed", completed)
                .bind("update_time", updateTime)
                .execute();
    }

    public boolean isIncompleteForAccount(Handle handle, String accountId) {
        // True while any row of the account has completed 0; statusForAccount negates it, so true
        // here means the migration is not finished.
        return handle.createQuery(IS_INCOMPLETE_FOR_ACCOUNT)
                .bind("account_id", accountId)
                .map(BooleanColumnMapper.PRIMITIVE)
                .first();
    }
}
