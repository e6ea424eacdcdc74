/*
 * Mutable bean of getters and setters describing who a change is made by and for.
 * AuditLogHelper.audit reads it when writing an audit entry, copying its account, user, principal
 * and application-name values into that entry. AuditLogHelper skips the entry entirely when it is
 * given no session info.
 */
package com.appdynamics.controller.audit.model;

import com.fenvetra.ee.controller.api.dto.PrincipalType;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;

public class AuditSessionInfo {
    /**
     * AuditLogHelper does not read currentApplicationId; only currentApplicationName goes into the
     * audit entry.
     */
    private Long currentApplicationId;
    private String currentApplicationName;
    private Long currentUserId;
    private String currentUserName;
    /**
     * This is recorded by its enum name, or as null when unset.
     */
    private SecurityProviderType securityProviderType;
    /**
     * This is used as the entry's API key id only when the principal type is API_KEY or
     * API_CLIENT, and then it is parsed as a Long: "42" gives 42, while a non-numeric id or null
     * gives null. In that case the principal name becomes the API key name.
     */
    private String currentPrincipalId;
    private String currentPrincipalName;
    private PrincipalType currentPrincipalType;
    private String currentAccountName;
    /**
     * This is a primitive long, so an unset account id is 0 and is written to the entry as 0
     * rather than null.
     */
    private long currentAccountId;

    public Long getCurrentApplicationId() {
        return currentApplicationId;
    }

    public void setCurrentApplicationId(Long currentApplicationId) {
        this.currentApplicationId = currentApplicationId;
    }

    public String getCurrentApplicationName() {
        return currentApplicationName;
    }

    public void setCurrentApplicationName(String currentApplicationName) {
        this.currentApplicationName = currentApplicationName;
    }

    public Long getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(Long currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    public void setCurrentUserName(String currentUserName) {
        this.currentUserName = currentUserName;
    }

    public SecurityProviderType getSecurityProviderType() {
        return securityProviderType;
    }

    public void setSecurityProviderType(SecurityProviderType securityProviderType) {
        this.securityProviderType = securityProviderType;
    }

    public String getCurrentPrincipalId() {
        return currentPrincipalId;
    }

    public void setCurrentPrincipalId(String currentPrincipalId) {
        this.currentPrincipalId = currentPrincipalId;
    }

    public String getCurrentPrincipalName() {
        return currentPrincipalName;
    }

    public void setCurrentPrincipalName(String currentPrincipalName) {
        this.currentPrincipalName = currentPrincipalName;
    }

    public PrincipalType getCurrentPrincipalType() {
        return currentPrincipalType;
    }

    public void setCurrentPrincipalType(PrincipalType currentPrincipalType) {
        this.currentPrincipalType = currentPrincipalType;
    }

    public String getCurrentAccountName() {
        return currentAccountName;
    }

    public void setCurrentAccountName(String currentAccountName) {
        this.currentAccountName = currentAccountName;
    }

    public long getCurrentAccountId() {
        return currentAccountId;
    }

    public void setCurrentAccountId(long currentAccountId) {
        this.currentAccountId = currentAccountId;
    }
}
