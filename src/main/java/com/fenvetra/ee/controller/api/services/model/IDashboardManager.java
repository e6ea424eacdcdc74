/*
 * Local EJB for dashboard create, read, update and delete by long id, and for listing
 * CustomDashboardSummary entries. Every Dashboard method carries AS3CodeGen(exclude=true), and
 * only getAllDashboardSummaries lacks it.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardSummary;
import com.fenvetra.ee.controller.api.dto.dashboard.Dashboard;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@javax.ejb.Local
public interface IDashboardManager {
	@AS3CodeGen(exclude=true)
	public Dashboard createDashboard(Dashboard dashboard) throws ServerException;
	
	@AS3CodeGen(exclude=true)
	public void deleteDashboard(long dashboardId) throws ServerException;
	
	@AS3CodeGen(exclude=true)
	public Dashboard updateDashboard(Dashboard dashboard) throws ServerException;
	
	@AS3CodeGen(exclude=true)
	public Dashboard[] getAllDashboards() throws ServerException;
	
	@AS3CodeGen(exclude=true)
	public Dashboard getDashboardById(long dashboardId) throws ServerException;
	
	/**
	 * The includeTemplates flag decides whether template dashboards appear in the returned
	 * summaries.
	 */
	public CustomDashboardSummary[] getAllDashboardSummaries(boolean includeTemplates) throws ServerException;
}
