/*
 * Supplies the container-injected ILicenseUsageManagerInternal bean via EJBTypeInjectableProvider,
 * with Context as its annotation type.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.beans.model.ILicenseUsageManagerInternal;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class LicenseUsageManagerEjbProvider extends EJBTypeInjectableProvider<Context, ILicenseUsageManagerInternal>
{

	@EJB
	private ILicenseUsageManagerInternal iLicenseUsageManagerInternal;

	public LicenseUsageManagerEjbProvider()
	{
		super(ILicenseUsageManagerInternal.class);
	}

	@Override
	public ILicenseUsageManagerInternal getValue()
	{
		return iLicenseUsageManagerInternal;
	}

}
