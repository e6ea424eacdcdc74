/*
 * Records a message sent from the UI in the audit log against the current user. The user and
 * account of the request fill a fresh session record, and the entry is written for the USER entity
 * type with that user's id and name.
 */
package com.appdynamics.ui.platform.impl.auditlog;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.appdynamics.controller.audit.model.AuditSessionInfo;
import com.appdynamics.ui.api.platform.auditlog.AuditLogUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.auditlog.AuditMessageItem;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.auth.ParsedPrincipal;

/**
 * Writes the messages the UI sends to the audit log, as entries of the user who sent them. A
 * message names no audit action, so the entry has none.
 */
public class AuditLogUiServiceImpl extends AUiService implements AuditLogUiService {

    @Override
    public void save(AuditMessageItem items) throws ServerException {
        User user = getCurrentUser();
        Account account = getCurrentAccount();
        AuditSessionInfo auditSessionInfo = new AuditSessionInfo();
        // The principal string joins the user name with the account name through ParsedPrincipal,
        // and is set beside the separate user and account ids and names.
        auditSessionInfo.setCurrentPrincipalName(new ParsedPrincipal(user.getName(), account.getName()).toString());
        auditSessionInfo.setCurrentUserId(user.getId());
        auditSessionInfo.setCurrentUserName(user.getName());
        auditSessionInfo.setSecurityProviderType(user.getSecurityProviderType());
        auditSessionInfo.setCurrentAccountId(account.getId());
        auditSessionInfo.setCurrentAccountName(account.getName());
        // Only the item's message text reaches the log; the other fields of the item are not read,
        // and the null arguments are values this call does not supply.
        AuditLogHelper.audit(EntityType.USER, user.getId(), user.getName(), null, null, auditSessionInfo, null,
                items.getMessage());
    }
}
