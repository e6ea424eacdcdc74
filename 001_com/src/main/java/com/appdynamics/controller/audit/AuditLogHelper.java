package com.appdynamics.controller.audit;

import java.util.Collection;
import java.util.logging.Logger;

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
}
