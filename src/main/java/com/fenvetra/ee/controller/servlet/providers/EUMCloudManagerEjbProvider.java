/*
 * Supplies the container-injected IEUMCloudManagerInternal bean via EJBTypeInjectableProvider,
 * typed on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class EUMCloudManagerEjbProvider extends EJBTypeInjectableProvider<Context, IEUMCloudManagerInternal> {
	
	@EJB
	private IEUMCloudManagerInternal _eumCloudManager;
	
	public EUMCloudManagerEjbProvider() {
		super(IEUMCloudManagerInternal.class);
	}
	
	@Override
	public IEUMCloudManagerInternal  getValue() {
		return _eumCloudManager;
	}
}
