package com.appdynamics.ui.platform.impl.authentication;

import com.appdynamics.ui.api.platform.authentication.AuthenticationUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.servlet.GlassfishLoginServlet;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;

/**
 * Where the UI sends a user to log out: the identity provider's logout page of the account's SAML
 * configuration for a user signed in through SAML, the controller's own logout otherwise.
 */
public class AuthenticationUiServiceImpl extends AUiService implements AuthenticationUiService {

    @Context
    private HttpServletRequest servletRequest;

    @Override
    public String getLogoutUrl() throws ServerException {
        if (getCurrentUser().getSecurityProviderType() == SecurityProviderType.SAML) {
            SAMLAuthenticationConfig samlConfig = getUIServiceLocator().getSAMLManager().getSAMLAuthenticationConfigSummary();
            if (samlConfig != null && samlConfig.isEnabled() && StringUtils.isNotEmpty(samlConfig.getSamlLogoutUrl())) {
                return samlConfig.getSamlLogoutUrl();
            }
        }
        return servletRequest.getContextPath() + "/auth?" + GlassfishLoginServlet.PARAMETER_ACTION + "="
                + GlassfishLoginServlet.PARAMETER_LOGOUT;
    }
}
