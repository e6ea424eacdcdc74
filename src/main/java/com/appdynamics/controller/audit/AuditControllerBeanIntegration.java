/*
 * Resolves the name of an application from its numeric id.
 */
package com.appdynamics.controller.audit;

public interface AuditControllerBeanIntegration {

    String getAppName(long applicationId);
}
