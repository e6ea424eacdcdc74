/*
 * Exposes the container-injected IAccountManager bean through the EJBTypeInjectableProvider base,
 * parameterized with the JAX-RS Context annotation type.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.model.IAccountManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class AccountManagerEjbProvider extends EJBTypeInjectableProvider<Context, IAccountManager> {

	/**
	 * Set by the EJB container. It stays null if this instance is not container-managed.
	 */
	@EJB
	private IAccountManager _accountManager;
	
	public AccountManagerEjbProvider() {
		super(IAccountManager.class);
	}
	
	@Override
	public IAccountManager getValue() {
		return _accountManager;
	}
}
