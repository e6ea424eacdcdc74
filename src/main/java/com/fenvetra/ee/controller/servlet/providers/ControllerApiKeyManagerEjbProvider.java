/*
 * Provides the container-injected IControllerApiKeyManager bean through EJBTypeInjectableProvider,
 * typed on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.beans.model.IControllerApiKeyManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class ControllerApiKeyManagerEjbProvider extends EJBTypeInjectableProvider<Context, IControllerApiKeyManager> {
	
	@EJB
	private IControllerApiKeyManager _controllerApiKeyManager;
	
	/**
	 * Gives the superclass the IControllerApiKeyManager class object, matching the generic type
	 * argument above.
	 */
	public ControllerApiKeyManagerEjbProvider() {
		super(IControllerApiKeyManager.class);
	}
	
	@Override
	public IControllerApiKeyManager getValue() {
		return _controllerApiKeyManager;
	}
}
