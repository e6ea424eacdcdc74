/*
 * Manages analytics API keys for the current account over REST under analyticsApiKeyGen. Each
 * endpoint makes one call on the API key manager and passes it the account name and access key
 * from the base service, so clients never send them. A ServerException is not translated here; it
 * leaves the method as thrown.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.analytics.apikey.KeyInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.IOException;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("analyticsApiKeyGen")
@UiCodeGen

public class AnalyticsApiKeyGenUiService extends AAnalyticsUiService {

    @POST
    @Path("create")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
	public String create(KeyInfo keyInfo)
			throws ServerException {
			// Returns the manager's result as a JSON string.
			return getUIServiceLocator().getApiKeyManager().create(keyInfo, getAccountName(), getAccessKey());
    }

    @POST
    @Path("updateDescription")
    @Consumes(MediaType.APPLICATION_JSON)
	public boolean updateDescription(KeyInfo keyInfo) throws ServerException {
			// A key is identified by the suffix from the body; only its description is sent on.
			return getUIServiceLocator().getApiKeyManager().updateDescription(getAccountName(), getAccessKey(),
					keyInfo.getSuffix(), keyInfo.getDescription());
    }

    @POST
    @Path("updateEnabledFlag")
    @Consumes(MediaType.APPLICATION_JSON)
	public boolean updateEnabledFlag(KeyInfo keyInfo) throws ServerException {
			return getUIServiceLocator().getApiKeyManager().updateEnabledFlag(getAccountName(), getAccessKey(),
					keyInfo.getSuffix(), keyInfo.isEnabled());
    }

    @POST
    @Path("delete")
    @Consumes(MediaType.APPLICATION_JSON)
	public void delete(String keySuffix) throws ServerException {
			// The request body is read as a raw string and used directly as the key suffix, with
			// no KeyInfo wrapper.
			getUIServiceLocator().getApiKeyManager().delete(getAccountName(), getAccessKey(), keySuffix);
	}

	@GET
    @Path("listApiKeys")
	public List<KeyInfo> getApiKeyInfosForAccount() throws ServerException, IOException {
        // Unlike the other endpoints this one sets no media type, so the response format comes
        // from JAX-RS defaults.
        return getUIServiceLocator().getApiKeyManager().getApiKeyInfosForAccount(getAccountName(), getAccessKey());
    }
}
