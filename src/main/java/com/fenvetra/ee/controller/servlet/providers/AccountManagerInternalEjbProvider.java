/*
 * Hands the container-injected IAccountManagerInternal bean to EJBTypeInjectableProvider, keyed by
 * the Context annotation type.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class AccountManagerInternalEjbProvider extends EJBTypeInjectableProvider<Context, IAccountManagerInternal > {

	@EJB
	private IAccountManagerInternal _accountManager;
	
	public AccountManagerInternalEjbProvider() {
		super(IAccountManagerInternal .class);
	}
	
	@Override
	public IAccountManagerInternal  getValue() {
		return _accountManager;
	}
}
