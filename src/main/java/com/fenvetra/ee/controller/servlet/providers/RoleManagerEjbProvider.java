/*
 * Provides the container-injected IAccountRoleManager bean through EJBTypeInjectableProvider,
 * typed on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class RoleManagerEjbProvider extends EJBTypeInjectableProvider<Context, IAccountRoleManager> {

	@EJB
	private IAccountRoleManager accountRoleManager;

    /**
     * Hands IAccountRoleManager's class object to the superclass, matching the second type
     * argument.
     */
    public RoleManagerEjbProvider() {
        super(IAccountRoleManager.class);
    }

    @Override
	public IAccountRoleManager getValue() {
        return accountRoleManager;
    }

}
