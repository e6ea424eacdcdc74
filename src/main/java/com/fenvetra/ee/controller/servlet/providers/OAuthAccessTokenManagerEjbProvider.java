/*
 * Supplies the container-injected IOAuthAccessTokenManager bean through EJBTypeInjectableProvider,
 * typed on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.model.IOAuthAccessTokenManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class OAuthAccessTokenManagerEjbProvider extends
        EJBTypeInjectableProvider<Context, IOAuthAccessTokenManager> {

	@EJB
    private IOAuthAccessTokenManager accessTokenManager;

    public OAuthAccessTokenManagerEjbProvider() {
        super(IOAuthAccessTokenManager.class);
    }

    @Override
    public IOAuthAccessTokenManager getValue() {
        return accessTokenManager;
    }

}
