package com.appdynamics.controller.audit;

import com.appdynamics.controller.audit.model.AuditSessionInfo;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.PrincipalType;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Helpers for audit logging: the audit file logger, its switches, and the array form in which
 * collection-valued properties are recorded as audit changes.
 */
public final class AuditLogHelper {

    public static final String AUDIT_FILE_LOGGER_NAME = "com.appdynamics.audit";

    private static volatile boolean auditFileLogEnabled;

    private static volatile boolean changesColumnPersisted;

    private AuditLogHelper() {
    }

    /**
     * Returns the collection's elements as an array, or null for a null collection, so old and
     * new values of a collection property can be compared and recorded.
     */
    public static Object[] convertCollectionToArray(Collection<?> collection) {
        return collection == null ? null : collection.toArray();
    }

    public static Logger getAuditFileLogger() {
        return Logger.getLogger(AUDIT_FILE_LOGGER_NAME);
    }

    public static void setEnableAuditFileLog(boolean enabled) {
        auditFileLogEnabled = enabled;
    }

    public static boolean isAuditFileLogEnabled() {
        return auditFileLogEnabled;
    }

    public static void setChangesColumnPersisted(boolean persisted) {
        changesColumnPersisted = persisted;
    }

    public static boolean isChangesColumnPersisted() {
        return changesColumnPersisted;
    }

    /**
     * Writes an audit entry for a change of an entity: to the audit table through the audit
     * manager and, when the audit file log is on, to the audit file logger. The changed properties
     * are recorded only while the changes column is persisted. Nothing is written while auditing
     * is off, nor without a session (the audit log service gives none when the entity type is not
     * audited or no request is being served).
     */
    public static void audit(EntityType entityType, Long entityId, String entityName,
                             Collection<PropertyChangeEvent> propertyChangeEvents, String auditAction,
                             AuditSessionInfo auditSessionInfo, Long executionTimeMs, String message,
                             AuditManager auditManager) {
        if (!AuditManager.isAuditEnabled() || auditSessionInfo == null) {
            return;
        }
        String changes = changesColumnPersisted ? describeChanges(propertyChangeEvents, message) : message;
        boolean apiPrincipal = auditSessionInfo.getCurrentPrincipalType() == PrincipalType.API_KEY
                || auditSessionInfo.getCurrentPrincipalType() == PrincipalType.API_CLIENT;
        Long apiKeyId = apiPrincipal ? parseId(auditSessionInfo.getCurrentPrincipalId()) : null;
        String apiKeyName = apiPrincipal ? auditSessionInfo.getCurrentPrincipalName() : null;
        String objectType = entityType == null ? null : entityType.name();
        String securityProviderType = auditSessionInfo.getSecurityProviderType() == null ? null
                : auditSessionInfo.getSecurityProviderType().name();
        auditManager.writeAuditEntry(System.currentTimeMillis(), auditSessionInfo.getCurrentAccountId(),
                auditSessionInfo.getCurrentAccountName(), securityProviderType, auditSessionInfo.getCurrentUserId(),
                auditSessionInfo.getCurrentUserName(), apiKeyId, apiKeyName, objectType, entityId, entityName,
                auditAction, executionTimeMs, changes, auditSessionInfo.getCurrentApplicationName());
        if (auditFileLogEnabled) {
            getAuditFileLogger().info("account=" + auditSessionInfo.getCurrentAccountName()
                    + " user=" + auditSessionInfo.getCurrentUserName() + " action=" + auditAction
                    + " objectType=" + objectType + " objectId=" + entityId + " objectName=" + entityName
                    + (changes == null ? "" : " changes=" + changes));
        }
    }

    /**
     * The same, through the controller's data source (jdbc/controller_ds). An entry that can't be
     * written because the data source is missing is logged and dropped.
     */
    public static void audit(EntityType entityType, Long entityId, String entityName,
                             Collection<PropertyChangeEvent> propertyChangeEvents, String auditAction,
                             AuditSessionInfo auditSessionInfo, Long executionTimeMs, String message) {
        if (!AuditManager.isAuditEnabled()) {
            return;
        }
        try {
            DataSource dataSource = InitialContext.doLookup("jdbc/controller_ds");
            audit(entityType, entityId, entityName, propertyChangeEvents, auditAction, auditSessionInfo,
                    executionTimeMs, message, new AuditManager(dataSource));
        } catch (NamingException e) {
            getAuditFileLogger().log(Level.WARNING, "Audit entry not written: jdbc/controller_ds is not available", e);
        }
    }

    private static String describeChanges(Collection<PropertyChangeEvent> propertyChangeEvents, String message) {
        StringBuilder changes = new StringBuilder();
        if (message != null) {
            changes.append(message);
        }
        if (propertyChangeEvents != null) {
            for (PropertyChangeEvent event : propertyChangeEvents) {
                if (changes.length() > 0) {
                    changes.append("; ");
                }
                changes.append(event.getPropertyName()).append(": ")
                        .append(describeValue(event.getOldValue())).append(" -> ")
                        .append(describeValue(event.getNewValue()));
            }
        }
        return changes.length() == 0 ? null : changes.toString();
    }

    private static String describeValue(Object value) {
        return value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
    }

    private static Long parseId(String id) {
        try {
            return id == null ? null : Long.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
