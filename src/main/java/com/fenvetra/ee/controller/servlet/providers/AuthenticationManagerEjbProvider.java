/*
 * Exposes the container-injected IAuthenticationManager bean via EJBTypeInjectableProvider, typed
 * on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.manage.IAuthenticationManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class AuthenticationManagerEjbProvider extends EJBTypeInjectableProvider<Context, IAuthenticationManager>
{

	@EJB
	private IAuthenticationManager authenticationManager;

	public AuthenticationManagerEjbProvider()
	{
		super(IAuthenticationManager.class);
	}

	/**
	 * No lookup happens here. The reference is whatever the container injected, or null if the
	 * instance was created outside the container.
	 */
	@Override
	public IAuthenticationManager getValue()
	{
		return authenticationManager;
	}

}
