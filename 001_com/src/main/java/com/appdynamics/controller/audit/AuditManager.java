package com.appdynamics.controller.audit;

/**
 * Whether changes are audited. Auditing is switched on or off for the whole controller, and the
 * current thread can turn it off for the work it does.
 */
public final class AuditManager {

    private static volatile boolean auditEnabled = true;

    private static final ThreadLocal<Boolean> ENABLED_FOR_THREAD = ThreadLocal.withInitial(() -> Boolean.TRUE);

    private AuditManager() {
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
