/*
 * Reacts to account lifecycle events; account creation is a no-op, and account deletion is
 * propagated to each subsystem manager that keeps per-account data. The managers arrive through
 * the injected constructor. beforeDelete then calls their cleanup hooks one after another under a
 * REQUIRED container transaction. Most hooks receive the account id. No call is wrapped in a try
 * block, so an exception from any hook stops the remaining hooks from running and propagates to
 * the caller.
 */
package com.fenvetra.ee.controller.lifecycle;

import com.appdynamics.metadata.lifecycle.IAccountLifeCycleCallBackHandler;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IDeployerConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IImageManager;
import com.fenvetra.ee.controller.api.services.model.IImageRepositoryManager;
import com.fenvetra.ee.controller.api.services.model.ITaskDefinitionManager;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountRoleManagerInternal;
import com.fenvetra.ee.controller.beans.model.IComputeCenterManagerInternal;
import com.fenvetra.ee.controller.beans.model.ISAMLManagerInternal;
import com.fenvetra.ee.controller.beans.model.IScheduledReportsManagerInternal;
import com.fenvetra.ee.controller.beans.model.ITaskManagerInternal;

import java.util.Collections;

import javax.annotation.security.PermitAll;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A stateless session bean whose constructor dependencies are supplied through the
 * GuiceInterceptor rather than by plain EJB injection.
 */
@Stateless
@Interceptors(GuiceInterceptor.class)
public class AccountLifeCycleCallBackHandler implements IAccountLifeCycleCallBackHandler{

	private static final Logger log = LoggerFactory.getLogger(AccountLifeCycleCallBackHandler.class);

	/**
	 * Each manager held here is used only by beforeDelete, for its account-deletion hook.
	 */
	private final IDeployerConfigurationManager deployerConfigurationManager;
	private final ISAMLManagerInternal samlManagerBean;
	private final IImageRepositoryManager imageRepositoryManager;
	private final IImageManager imageManager;
	private final ITaskDefinitionManager taskDefinitionManager;
	private final ITaskManagerInternal taskManager;
	private final IComputeCenterManagerInternal computeCenterManager;
	/**
	 * These five fields are not final, but they are assigned only in the constructor.
	 */
	private CustomDashboardServiceInternal dashboardManager;
    private IScheduledReportsManagerInternal scheduledReportsManager;
    private IAccountRoleManagerInternal accountRoleManager;
    private IAccountConfigurationManagerInternal accountConfigurationManager;
    private IAgentManagerInternal agentManagerInternal;

	/**
	 * The parameter order differs from the field order, and agentManagerBean is stored in
	 * agentManagerInternal, so match by type when adding or reordering dependencies.
	 */
	@Inject
	public AccountLifeCycleCallBackHandler(
			CustomDashboardServiceInternal dashboardManager,
            IScheduledReportsManagerInternal scheduledReportsManager,
            IAccountRoleManagerInternal accountRoleManager,
			IAccountConfigurationManagerInternal accountConfigurationManager,
			IDeployerConfigurationManager deployerConfigurationManager,
			ISAMLManagerInternal samlManagerBean,
	    	IImageRepositoryManager imageRepositoryManager,
	    	IImageManager imageManager,
	    	ITaskManagerInternal taskManager,
	    	ITaskDefinitionManager taskDefinitionManager,
	    	IComputeCenterManagerInternal computeCenterManager,
                                               IAgentManagerInternal agentManagerBean) {
		this.dashboardManager = dashboardManager;
                this.scheduledReportsManager = scheduledReportsManager;
                this.accountRoleManager = accountRoleManager;
        this.accountConfigurationManager = accountConfigurationManager;
		this.deployerConfigurationManager = deployerConfigurationManager;
		this.samlManagerBean = samlManagerBean;
		this.imageRepositoryManager = imageRepositoryManager;
		this.imageManager = imageManager;
		this.taskManager = taskManager;
		this.taskDefinitionManager = taskDefinitionManager;
		this.computeCenterManager = computeCenterManager;
                agentManagerInternal = agentManagerBean;
	}
	
	@Override
	public void afterCreate(long accountId) {

	}

	/**
	 * REQUIRED joins the caller's transaction or starts one, so every cleanup call below runs in
	 * the same transaction; PermitAll lets any caller role invoke the deletion hook.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
	public void beforeDelete(long accountId) throws ServerException {

        deployerConfigurationManager.handleAccountDelete(accountId);
        samlManagerBean.handleAccountDelete(accountId);
        // The image, image repository and task definition hooks take no account id here, so
        // nothing from this method tells them which account is going away.
        imageManager.handleAccountDelete();
        imageRepositoryManager.handleAccountDelete();
        // The task manager uses a generic before-delete form: the entity type Account plus a
        // one-element set holding the id.
        taskManager.onBeforeDelete(Account.class, Collections.singleton(accountId));
        taskDefinitionManager.handleAccountDelete();

        dashboardManager.purgeEntriesForAccount(accountId);
		scheduledReportsManager.handleAccountDelete(accountId);
		accountRoleManager.purgeAllForAccount(accountId);
		accountConfigurationManager.handleAccountDelete(accountId);
        agentManagerInternal.purgeAgents(accountId);
        // The compute center cleanup runs last, so it is reached only if every earlier hook
        // returns without throwing.
        computeCenterManager.handleAccountDelete(accountId);
	}

}
