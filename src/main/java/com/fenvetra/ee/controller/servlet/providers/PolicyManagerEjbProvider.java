/*
 * Exposes the container-injected IPolicyManager bean via EJBTypeInjectableProvider, with the
 * Context annotation as type parameter.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.model.IPolicyManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

/**
 * The provider for the policy manager.
 */

@Provider
@ManagedBean
public class PolicyManagerEjbProvider extends EJBTypeInjectableProvider<Context, IPolicyManager> {

	@EJB
	private IPolicyManager 
_policyManager;

    public PolicyManagerEjbProvider() {
        super(IPolicyManager.class);
    }

    @Override
	public IPolicyManager getValue() {
        return 
this._policyManager;
    }

}
