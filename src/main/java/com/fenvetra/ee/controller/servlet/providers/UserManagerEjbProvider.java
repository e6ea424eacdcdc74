/*
 * Provides the container-injected IUserManagerInternal bean through EJBTypeInjectableProvider,
 * with Context as its annotation type.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

/**
 * Provider for injecting a UserManager
 */
@Provider
@ManagedBean
public class UserManagerEjbProvider extends EJBTypeInjectableProvider<Context, IUserManagerInternal> {

	@EJB
	private IUserManagerInternal iUserManager;

	public UserManagerEjbProvider() {
		super(IUserManagerInternal.class);
	}

	@Override
	public IUserManagerInternal getValue() {
		return iUserManager;
	}
}
