/*
 * Wraps the container-injected IApplicationComponentManager bean in an EJBTypeInjectableProvider
 * typed on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class ApplicationComponentManagerEjbProvider extends EJBTypeInjectableProvider<Context, IApplicationComponentManager> {

	@EJB
	private IApplicationComponentManager _componentManager;

    public ApplicationComponentManagerEjbProvider() {
        super(IApplicationComponentManager.class);
    }

    /**
     * Returns the same injected reference on each call; this provider creates no bean of its own.
     */
    @Override
	public IApplicationComponentManager getValue() {
        return _componentManager;
    }

}
