/*
 * Exposes the container-injected IControllerApiClientManager bean via EJBTypeInjectableProvider,
 * with the Context annotation as type parameter.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.beans.model.IControllerApiClientManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class ControllerApiClientManagerEjbProvider extends EJBTypeInjectableProvider<Context, IControllerApiClientManager> {
	
	@EJB
	private IControllerApiClientManager _controllerApiClientManager;
	
	public ControllerApiClientManagerEjbProvider() {
		super(IControllerApiClientManager.class);
	}
	
	@Override
	public IControllerApiClientManager getValue() {
		return _controllerApiClientManager;
	}
}
