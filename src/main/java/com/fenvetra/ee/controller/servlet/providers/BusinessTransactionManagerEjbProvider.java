/*
 * Passes the container-injected IBusinessTransactionManager bean to EJBTypeInjectableProvider,
 * typed on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class BusinessTransactionManagerEjbProvider extends EJBTypeInjectableProvider<Context, IBusinessTransactionManager>
{
	@EJB
	private IBusinessTransactionManager businessTransactionManager;

	public BusinessTransactionManagerEjbProvider()
	{
		super(IBusinessTransactionManager.class);
	}

	@Override
	public IBusinessTransactionManager getValue()
	{
		return businessTransactionManager;
	}

}
