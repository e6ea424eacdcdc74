/*
 * Exposes the container-injected IMetricBaselineManager bean through EJBTypeInjectableProvider,
 * typed on the Context annotation.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.api.services.model.IMetricBaselineManager;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

@Provider
@ManagedBean
public class MetricBaselineManagerEjbProvider extends
		EJBTypeInjectableProvider<Context, IMetricBaselineManager> {

	/**
	 * Populated by the container after construction, since the class is a managed bean.
	 */
	@EJB
	private IMetricBaselineManager metricBaselineManager;

	public MetricBaselineManagerEjbProvider() {
		super(IMetricBaselineManager.class);
	}

	@Override
	public IMetricBaselineManager getValue() {
		return metricBaselineManager;
	}

}
