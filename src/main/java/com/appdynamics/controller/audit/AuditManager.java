package com.appdynamics.controller.audit;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Whether changes are audited. Auditing is switched on or off for the whole controller, and the
 * current thread can turn it off for the work it does.
 */
public final class AuditManager {

    private static volatile boolean auditEnabled = true;

    private static final ThreadLocal<Boolean> ENABLED_FOR_THREAD = ThreadLocal.withInitial(() -> Boolean.TRUE);

    /**
     * The legacy audit tables; while either still exists their rows are being moved to
     * controller_audit_v2 and the audit log cannot be queried.
     */
    private static final String LEGACY_AUDIT_TABLES_PRESENT =
            "SELECT COUNT(*) FROM information_schema.TABLES t WHERE t.table_schema = database() "
            + "AND t.table_name IN ('controller_audit', 'controller_audit_history')";

    private static final String INSERT_AUDIT_ENTRY =
            "INSERT INTO controller_audit_v2 (ts_ms, account_id, account_name, user_security_provider_type, user_id, "
            + "user_name, api_key_id, api_key_name, object_type, object_id, object_name, action, execution_time_ms, "
            + "changes, application_name, content_sha1) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String PURGE_AUDIT_ENTRIES =
            "DELETE FROM controller_audit_v2 WHERE ts_ms < ? LIMIT ?";

    private final DataSource dataSource;

    private AuditManager() {
        this(null);
    }

    public AuditManager(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * False while the legacy audit tables are still being migrated.
     */
    public boolean isAuditLogAvailable() {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(LEGACY_AUDIT_TABLES_PRESENT);
             ResultSet resultSet = statement.executeQuery()) {
            return resultSet.next() && resultSet.getLong(1) == 0;
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot check the controller audit tables", e);
        }
    }

    /**
     * Writes one audit entry. The content hash is made of the same fields, in the same order, as
     * the hash of migrated entries, so equal entries get equal hashes.
     */
    public void writeAuditEntry(long tsMs, long accountId, String accountName, String securityProviderType,
                                Long userId, String userName, Long apiKeyId, String apiKeyName,
                                String objectType, Long objectId, String objectName, String action,
                                Long executionTimeMs, String changes, String applicationName) {
        Object[] values = {tsMs, accountId, accountName, securityProviderType, userId, userName, apiKeyId,
                apiKeyName, objectType, objectId, objectName, action, executionTimeMs, changes};
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(INSERT_AUDIT_ENTRY)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.setString(values.length + 1, applicationName);
            statement.setString(values.length + 2, contentSha1(values));
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot write the controller audit entry " + action + " of " + objectType, e);
        }
    }

    /**
     * Deletes at most maxRows audit entries written before the given time and returns how many
     * were deleted.
     */
    public int purgeAuditLog(long olderThanTsMs, int maxRows) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(PURGE_AUDIT_ENTRIES)) {
            statement.setLong(1, olderThanTsMs);
            statement.setInt(2, maxRows);
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot purge the controller audit entries older than " + olderThanTsMs, e);
        }
    }

    private static String contentSha1(Object[] values) {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                content.append(',');
            }
            content.append(values[i] == null ? "null" : values[i]);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(content.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when auditing is on for the controller and not turned off for the current thread.
     */
    public static boolean isAuditEnabled() {
        return auditEnabled && ENABLED_FOR_THREAD.get();
    }

    public static void setAuditEnabled(boolean enabled) {
        auditEnabled = enabled;
    }

    /**
     * Turns auditing on or off for the current thread and returns the value it had before, so the
     * caller can put it back.
     */
    public static boolean setEnabledThreadLocal(boolean enabled) {
        boolean previous = ENABLED_FOR_THREAD.get();
        ENABLED_FOR_THREAD.set(enabled);
        return previous;
    }
}
