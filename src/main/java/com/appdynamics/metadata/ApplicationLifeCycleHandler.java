/*
 * Propagates application lifecycle events to a fixed sequence of injected services, so that each
 * subsystem can set up or tear down its own per-application state. There are two creation paths.
 * The batch-insert path notifies a smaller subset of services and never reaches the registered
 * callback handlers, while the single-create path notifies the full set and then passes the new id
 * to every injected IEntityLifeCycleCallBackHandler. Deletion works on a set of ids. It first runs
 * the async transaction cleanup, then the callback handlers, then the DB monitoring cleanup, and
 * then each remaining service in turn. Every step is a plain sequential call, so an exception from
 * any step stops all the steps after it.
 */
package com.appdynamics.metadata;

import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.bt.api.AgentBtConfigService;
import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.metadata.lifecycle.IEntityLifeCycleCallBackHandler;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.pi.lifecycle.handlers.AnomalyDetectionLifecycleCallbackHandler;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.BackendConfigCacheService;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.ITransactionDiscoveryManagerInternal;
import com.fenvetra.ee.controller.beans.agent.schedule.IActionScheduleManagerInternal;
import com.fenvetra.ee.controller.beans.agent.schedule.IRuleScheduleManagerInternal;
import com.fenvetra.ee.controller.beans.alerting.action.ActionSuppressionWindowService;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IHealthMetricsManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IServiceEndpointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IWorkflowManagerInternal;
import com.fenvetra.ee.controller.beans.mobile.IMobileDeviceManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountRoleManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IDataGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEntryMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.beans.model.IScheduledReportsManagerInternal;
import com.fenvetra.ee.controller.beans.model.ITaskManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless
@Local(LifeCycleHandler.class)
@Interceptors({GuiceInterceptor.class})
public class ApplicationLifeCycleHandler implements LifeCycleHandler { 
    @EJB
    private IApplicationManagerInternal appMgr;
	
    @EJB
    private IApplicationComponentManagerInternal appComponentManager;
    
    @EJB
    private IWorkflowManagerInternal workflowManager;
    
    @Inject
    private BtService btService;
    
    @EJB
    private IMetricQueryManagerInternal metricManager;
    
    @Inject
    private IPolicyManagerInternal policyManager;
    
    @EJB
    private IRuleScheduleManagerInternal ruleSchedManager;
    
    @EJB
    private ITaskManagerInternal taskManager;
    
    @Inject
    private IActionScheduleManagerInternal actionSchedManager;
    
    @EJB
    private IHealthMetricsManagerInternal healthMetricsMgr;
    
    @Inject
    private IEventReactorManagerInternal eventReactorMgr;
    
    @EJB
    private IDataGathererConfigManagerInternal dataGathererConfigMgr;
    
    @Inject
    private CustomDashboardServiceInternal customDashboardMgr;
    
    @EJB
    private IScheduledReportsManagerInternal scheduledReportsManagerInternal;
    
    @Inject
    private MetricBaselineService metricBaselineService;
    
    @EJB
    private IInfoPointGathererConfigManagerInternal infoPointGathererConfigMgr;
    
    @Inject
    private IncidentManager incidentMgr;
    
    @EJB
    private IJMXConfigManagerInternal jmxMgr;
    
    @EJB
    private IEntryMatchPointConfigManagerInternal empcMgr;
    
    @EJB
    private IAgentManagerInternal agentMgr;
    
    @EJB
    private IBackendMatchPointConfigManagerInternal bmpcMgr;
    
    @EJB
    private IAccountRoleManagerInternal accountRoleMgr;
    
    @EJB
    private IMobileApplicationManagerInternal mobileApplicationMgr;
    
    @EJB
    private IApplicationDiagnosticDataManagerInternal addMgr;
    
    @EJB
    private IServiceEndpointConfigManagerInternal sepConfigMgr;
    
    @EJB
    private ITransactionDiscoveryManagerInternal transactionDiscoveryManager;
    
    @EJB
    private IDBMonService dbMonService;
    
    @EJB
    private IEventManagerInternal eventManager;
    
    @EJB
    private IMobileDeviceManagerInternal mobileDeviceMgr;
    
    @Inject
    private AsyncTransactionConfigService asyncTransactionConfigService;
    
    @EJB
    private IAnalyticsConfigManagerInternal analyticsConfigMgr;
    
    @EJB
    private IAnalyticsDynamicServiceConfigManagerInternal analyticsDynamicServiceConfigMgr;
    
    @Inject
    private ActionSuppressionWindowService actionSuppressionWindowService;
    
    @Inject
    private AgentBtConfigService agentBtConfigService;
    
    @Inject
    private BackendConfigCacheService backendConfigCacheService;

    // Notified only on delete, and last of all; neither create path calls it.
    @Inject
    private AnomalyDetectionLifecycleCallbackHandler anomalyDetection;

    // Each handler in this set receives afterCreate and beforeDelete for applications, tagged
    // EntityType.APPLICATION. If the set is empty, both callback loops do nothing.
    @Inject
    private Set<IEntityLifeCycleCallBackHandler> callBackHandlers;

    @Inject
    private AgentOperationService agentOperationService;

    @Inject
    private BackendService backendService;


    
    // Notifies ten services: component, baseline, rule and action schedule, metric, JMX, health
    // metrics, service endpoint, event and analytics config. Compared with afterCreate, it skips
    // the policy, data gatherer, entry and backend match point, agent and dynamic analytics
    // services, and it runs no callback handlers.
    @Override
    public void afterCreateForBatchInsert(APersistentObject application) throws ServerException {
    	this.appComponentManager.onCreate(application);
    	this.metricBaselineService.onCreate(application);
    	this.ruleSchedManager.onCreate(application);
    	this.actionSchedManager.onCreate(application);
		this.metricManager.onCreate(application);
		this.jmxMgr.onCreate(application);
		// Unlike the other steps, this one takes only the id, so the object must already carry its
		// assigned id when this method is called.
		this.healthMetricsMgr.cacheGCMemoryPoolMetricsOfApplication(application.getId());
		this.sepConfigMgr.onCreate(application);
		this.eventManager.onCreate(application);
		this.analyticsConfigMgr.onCreate(application);
    }
    
    @Override
    public void afterCreate(APersistentObject application) throws ServerException {
    	
    	// The shared services are called in the same relative order as in the batch path; the
    	// steps unique to this path are interleaved among them.
    	this.appComponentManager.onCreate(application);
    	this.metricBaselineService.onCreate(application);
    	this.ruleSchedManager.onCreate(application);
    	this.actionSchedManager.onCreate(application);
   		this.policyManager.onCreate(application);
		this.metricManager.onCreate(application);
		this.dataGathererConfigMgr.onCreate(application);
		this.jmxMgr.onCreate(application);
		this.empcMgr.onCreate(application);
		this.bmpcMgr.onCreate(application);
		this.agentMgr.onCreate(application);
		this.healthMetricsMgr.cacheGCMemoryPoolMetricsOfApplication(application.getId());
		this.sepConfigMgr.onCreate(application);
		this.eventManager.onCreate(application);
		this.analyticsConfigMgr.onCreate(application);
		this.analyticsDynamicServiceConfigMgr.onCreate(application);
		// The callback handlers run only after every built-in service has handled the new
		// application, and they receive the id rather than the object.
		doAfterCreateCallBacks(application.getId());
    }

    @Override
    public void beforeDelete(Set<Long> appIds) throws ServerException {
    	// The whole set of ids is handed to each service in one call rather than one id at a time.
    	// Most services are told the entity type through Application.class.
    	this.asyncTransactionConfigService.onBeforeDelete(Application.class, appIds);
    	// The callback handlers run before almost all built-in services, so they still see the
    	// data that those services remove further down.
    	doBeforeDeleteCallBacks(appIds);
    	// This runs before the component, metric and agent cleanups below, while the application
    	// rows can still be looked up by id.
    	deleteDBMonApps(appIds);
    	this.backendConfigCacheService.onBeforeDelete(Application.class, appIds);
        this.agentBtConfigService.onBeforeDelete(Application.class, appIds);
        this.incidentMgr.onBeforeDelete(Application.class, appIds);
    	this.customDashboardMgr.cascadeDeleteDashboardRelatedObjects(Application.class, appIds);    
    	this.btService.onBeforeDelete(Application.class, appIds);
        this.dataGathererConfigMgr.onBeforeDelete(Application.class, appIds); 
        this.policyManager.onBeforeDelete(Application.class, appIds); 
        this.actionSchedManager.onBeforeDelete(Application.class, appIds);
        this.ruleSchedManager.onBeforeDelete(Application.class, appIds);
        this.actionSuppressionWindowService.onBeforeDelete(Application.class, appIds);
        this.eventReactorMgr.onBeforeDelete(Application.class, appIds);
        this.infoPointGathererConfigMgr.onBeforeDelete(Application.class, appIds);        
        // The health metrics and mobile device services each use their own method that takes only
        // the ids, instead of the shared onBeforeDelete signature.
        this.healthMetricsMgr.handleApplicationsBeingDeleted(appIds);
        this.workflowManager.onBeforeDelete(Application.class, appIds);
        this.taskManager.onBeforeDelete(Application.class, appIds);
        this.accountRoleMgr.onBeforeDelete(Application.class, appIds);
        this.backendService.onBeforeDelete(Application.class, appIds);
        this.appComponentManager.onBeforeDelete(Application.class, appIds);
        this.bmpcMgr.onBeforeDelete(Application.class, appIds);
		this.metricManager.onBeforeDelete(Application.class, appIds);
        this.metricBaselineService.onBeforeDelete(Application.class, appIds);
		this.jmxMgr.onBeforeDelete(Application.class, appIds);
		this.empcMgr.onBeforeDelete(Application.class, appIds);
		this.agentMgr.onBeforeDelete(Application.class, appIds);
		this.agentOperationService.onBeforeDelete(Application.class, appIds);
		this.addMgr.onBeforeDelete(Application.class, appIds);
		this.mobileApplicationMgr.onBeforeDelete(Application.class, appIds);
		this.sepConfigMgr.onBeforeDelete(Application.class, appIds);
		this.transactionDiscoveryManager.onBeforeDelete(Application.class, appIds);
		this.mobileDeviceMgr.onBeforeApplicationDeletion(appIds);
		this.analyticsConfigMgr.onBeforeDelete(Application.class, appIds);
		this.analyticsDynamicServiceConfigMgr.onBeforeDelete(Application.class, appIds);
		// Anomaly detection is the final step, so it runs only if every earlier service returned
		// without throwing.
		this.anomalyDetection.onBeforeDelete(Application.class,appIds);
    }
    
    // Clears the account's DB monitoring config when its "Database Monitoring" application is deleted
    private void deleteDBMonApps(Set<Long> appIds) throws ServerException{
    	// Each id is unboxed to a primitive long, so a null element in the set throws a
    	// NullPointerException before any lookup takes place.
    	for(long appId : appIds){
            // If this returns null, the id is skipped without error.
            ApplicationEntity application = this.appMgr.getApplicationEntityInternal(appId, false);
            // The name check is exact and case-sensitive: an application named "database
            // monitoring" in lower case does not match. Calling equals on the constant avoids an
            // exception when the name is null.
            if (application != null && "Database Monitoring".equals(application.getName())) {
            	// The config store is per account, not per application. If two matching
            	// applications of the same account are deleted together, deleteAll runs twice on
            	// the same store.
            	this.dbMonService.dbMonitorConfigStore(application.getAccount().getId()).deleteAll();
            }
    	}
    }
    
    // A handler that throws stops the loop, so the remaining handlers and all later service steps
    // in beforeDelete are skipped.
    private void doBeforeDeleteCallBacks(Set<Long> appIds) throws ServerException{
    	for (IEntityLifeCycleCallBackHandler handler : callBackHandlers) {
    		handler.beforeDelete(appIds, EntityType.APPLICATION);
		}
    }
    
    // The same stop-on-first-exception rule applies here, and the exception propagates out of
    // afterCreate.
    private void doAfterCreateCallBacks(Long appId) throws ServerException{
    	for (IEntityLifeCycleCallBackHandler handler : callBackHandlers) {
    			handler.afterCreate(appId, EntityType.APPLICATION);
		}
    }
}
