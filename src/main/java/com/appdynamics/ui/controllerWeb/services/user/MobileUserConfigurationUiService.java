/*
 * Answers a JSON GET request with the mobile account settings for the current user: SSL off, an
 * empty port, the user's name and the current account's name. When the account's security provider
 * is SAML, the SAML flag is set and the username is blanked.
 */
package com.appdynamics.ui.controllerWeb.services.user;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.mobileApp.MobileAccountConfigurationV3;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@UiCodeGen
@Path("mobileUserConfiguration")
public class MobileUserConfigurationUiService extends AUiService {

    /**
     * Builds the mobile account configuration for the current user.
     *
     * @return the mobile account configuration
     */
    @GET
    @Path("getMobileUserConfiguration")
    @Produces("application/json")
    public MobileAccountConfigurationV3 getMobileUserConfiguration() throws ServerException {

        MobileAccountConfigurationV3 accountConfiguration = new MobileAccountConfigurationV3();

        accountConfiguration.setUseSsl(false);
        accountConfiguration.setPort("");
        accountConfiguration.setUsername(getUIServiceLocator().getUserManager().getCurrentUser().getName());

        // This check runs after the username has been set, so for SAML accounts it overwrites the
        // name with an empty string.
        if (getUIServiceLocator().getAccountManager().getSecurityProviderType() == SecurityProviderType.SAML) {
            accountConfiguration.setUseSaml(true);
            accountConfiguration.setUsername("");
        }

        // The account name is filled in for every provider type, SAML included.
        accountConfiguration.setAccount(getUIServiceLocator().getUserUiService().getCurrentAccountUI().getAccount().getName());

        return accountConfiguration;
    }
}
