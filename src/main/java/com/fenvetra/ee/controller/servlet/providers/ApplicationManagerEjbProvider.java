/*
 * Provides the container-injected IApplicationManager bean through EJBTypeInjectableProvider, with
 * Context as its annotation type.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.model.IApplicationManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class ApplicationManagerEjbProvider extends EJBTypeInjectableProvider<Context, IApplicationManager> {

	/**
	 * Injected by the container after construction, since the class is a managed bean.
	 */
	@EJB
	private IApplicationManager _applicationManager;
	
	public ApplicationManagerEjbProvider() {
		super(IApplicationManager.class);
	}
	
	@Override
	public IApplicationManager getValue() {
		return _applicationManager;
	}

}
