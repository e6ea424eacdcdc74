/*
 * Exposes the container-injected IEventReactorManager bean through EJBTypeInjectableProvider, with
 * the Context annotation as type parameter.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class EventReactorManagerEjbProvider extends EJBTypeInjectableProvider<Context, IEventReactorManager>{

	@EJB
	private IEventReactorManager _eventReactorManager;
	
	/**
	 * Passes IEventReactorManager's class object to the superclass, matching the second type
	 * argument.
	 */
	public EventReactorManagerEjbProvider() {
		super(IEventReactorManager.class);
	}
	
	@Override
	public IEventReactorManager getValue() {
		return _eventReactorManager;
	}
}
