/*
 * Provides the container-injected IGroupManager bean via EJBTypeInjectableProvider, typed on the
 * Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.model.IGroupManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class GroupManagerEjbProvider extends EJBTypeInjectableProvider<Context, IGroupManager> {

	/**
	 * Injected by the EJB container; null until that happens.
	 */
	@EJB
	private IGroupManager groupManager;

    public GroupManagerEjbProvider() {
        super(IGroupManager.class);
    }

    @Override
	public IGroupManager getValue() {
        return groupManager;
    }

}
