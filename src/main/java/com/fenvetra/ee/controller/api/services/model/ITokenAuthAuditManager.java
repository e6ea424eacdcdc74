/*
 * Local EJB contract that records audit entries for API-key use, by remote IP, action and key, and
 * for auth-token use, by key, token, action and error type; neither method declares a checked
 * exception.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.UserAuthToken;

import javax.ejb.Local;

@AS3CodeGen(exclude = true)
@Local
public interface ITokenAuthAuditManager {

    void logApiKeyAuditMessage(String remoteIP, AuditAction action, String apiKeyUsed);

    void logAuthTokenAuditMessage(String keyUsed, UserAuthToken authTokenUsed, AuditAction action, String errorType);

}
