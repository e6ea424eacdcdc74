/*
 * Supplies the container-injected IUserAuthTokenManager bean via EJBTypeInjectableProvider, typed
 * on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.model.IUserAuthTokenManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

/**
 * Provider for injecting a UserAuthTokenManager
 */
@Provider
@ManagedBean
public class UserAuthTokenEjbProvider extends EJBTypeInjectableProvider<Context, IUserAuthTokenManager> {

	@EJB
	private IUserAuthTokenManager iUserAuthTokenManager;

	public UserAuthTokenEjbProvider() {
		super(IUserAuthTokenManager.class);
	}

	@Override
	public IUserAuthTokenManager getValue() {
		return iUserAuthTokenManager;
	}
}
