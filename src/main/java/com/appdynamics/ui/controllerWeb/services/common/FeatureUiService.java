/*
 * Computes per-account feature flags for the UI, each method returning a UIFeatureConfig built
 * from two booleans. Most flags come from the current account's profile or from analytics license
 * checks keyed by account name and id. The SIM flag also needs a permission check, and the NPM
 * flag is read from account properties passed in by the caller. Each method is independent and
 * shares only the static logger, which getSimConfig uses for lookup failures.
 */
package com.appdynamics.ui.controllerWeb.services.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.feature.UIFeatureConfig;
import com.appdynamics.ui.common.api.navigation.NavigationContext;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.feature.IAnalyticsFeatureManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Path;

@Path("uiFeatureManager")
@UiCodeGen
public class FeatureUiService extends AUiService implements com.appdynamics.ui.common.api.feature.FeatureUiService {

	private static Logger logger = Logger.getLogger(FeatureUiService.class.getName());

	@TSCodeGen(exclude = true)
	public UIFeatureConfig getEumConfig() throws ServerException {
		// Check if the account has EUM enabled
		boolean visible = getCurrentAccountProfile().isEndUserExperienceMonitoringEnabled();
		// Both flags of the config take the same value, the account profile's end user experience
		// monitoring setting.
		return UIFeatureConfig.createConfig(visible, visible);
	}

	@TSCodeGen(exclude = true)
	public UIFeatureConfig getAnalyticsConfig() throws ServerException {
		// Each analytics check identifies the account by both its name and its id, read once from
		// the current account.
		Account account = getCurrentAccount();
		String localAccountName = account.getName();
		long accountId = account.getId();

		IAnalyticsFeatureManager analyticsFeatureManager = getUIServiceLocator().getAnalyticsFeatureManager();

		// Enabled when any one of the four analytics licenses is held; the checks run in the order
		// log, transaction, browser, mobile and stop at the first true.
		boolean analyticsEnabled = analyticsFeatureManager.isLogAnalyticsLicensed(localAccountName, accountId) ||
															 analyticsFeatureManager.isTransactionAnalyticsLicensed(localAccountName,
																															accountId) ||
															 analyticsFeatureManager.isBrowserAnalyticsLicensed(localAccountName, accountId) ||
															 analyticsFeatureManager.isMobileAnalyticsLicensed(localAccountName, accountId);
		return UIFeatureConfig.createConfig(analyticsEnabled, analyticsEnabled);
	}

	@TSCodeGen(exclude = true)
	public UIFeatureConfig getTransactionAnalyticsConfig() throws ServerException {
		Account account = getCurrentAccount();
		String localAccountName = account.getName();
		long accountId = account.getId();

		IAnalyticsFeatureManager analyticsFeatureManager = getUIServiceLocator().getAnalyticsFeatureManager();

		// Same pattern as getAnalyticsConfig but restricted to the transaction analytics license;
		// the log, browser and mobile variants below differ only in which license is checked.
		boolean analyticsEnabled = analyticsFeatureManager.isTransactionAnalyticsLicensed(localAccountName, accountId);
		return UIFeatureConfig.createConfig(analyticsEnabled, analyticsEnabled);
	}

	@TSCodeGen(exclude = true)
	public UIFeatureConfig getLogAnalyticsConfig() throws ServerException {
		Account account = getCurrentAccount();
		String localAccountName = account.getName();
		long accountId = account.getId();

		IAnalyticsFeatureManager analyticsFeatureManager = getUIServiceLocator().getAnalyticsFeatureManager();

		boolean analyticsEnabled = analyticsFeatureManager.isLogAnalyticsLicensed(localAccountName, accountId);
		return UIFeatureConfig.createConfig(analyticsEnabled, analyticsEnabled);
	}

	@TSCodeGen(exclude = true)
	public UIFeatureConfig getBrowserAnalyticsConfig() throws ServerException {
		Account account = getCurrentAccount();
		String localAccountName = account.getName();
		long accountId = account.getId();

		IAnalyticsFeatureManager analyticsFeatureManager = getUIServiceLocator().getAnalyticsFeatureManager();

		boolean analyticsEnabled = analyticsFeatureManager.isBrowserAnalyticsLicensed(localAccountName, accountId);
		return UIFeatureConfig.createConfig(analyticsEnabled, analyticsEnabled);
	}

	@TSCodeGen(exclude = true)
	public UIFeatureConfig getMobileAnalyticsConfig() throws ServerException {
		Account account = getCurrentAccount();
		String localAccountName = account.getName();
		long accountId = account.getId();

		IAnalyticsFeatureManager analyticsFeatureManager = getUIServiceLocator().getAnalyticsFeatureManager();

		boolean analyticsEnabled = analyticsFeatureManager.isMobileAnalyticsLicensed(localAccountName, accountId);
		return UIFeatureConfig.createConfig(analyticsEnabled, analyticsEnabled);
	}

	@TSCodeGen(exclude = true)
	public UIFeatureConfig getDbMonitoringConfig(NavigationContext navigationContext) throws ServerException {
		// The navigation context is not consulted; database monitoring is always reported with
		// both flags true.
		return UIFeatureConfig.createConfig(true, true);
	}

	/**
	 * @return a config that is always visible; it is accessible only if the current user has permission
	 * to view the SIM application. Failures getting the SIM application are logged and leave it inaccessible.
	 */
	@TSCodeGen(exclude = true)
	public UIFeatureConfig getSimConfig() throws ServerException {
		boolean isSimAccessible = false;
		try {
			// getOrCreateSimApplication may yield null, in which case the permission check is
			// skipped and access stays false.
			Application simApp = getUIServiceLocator().getSimApplicationManager().getOrCreateSimApplication();
			if (simApp != null) {
				// Check if we have permission to view the sim app
				EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION, simApp.getId());
				// The check targets the SIM application as an APPLICATION entity with the VIEW_SIM
				// action; its result alone sets the second flag.
				isSimAccessible = getUIServiceLocator().getPermissionsManager().checkPermission(entityDef, PermissionAction.VIEW_SIM,
				                                                                                false);
			}
		} catch (ServerException e) {
			logger.log(Level.SEVERE, "Failed to create or get sim application.", e);
		}
		return UIFeatureConfig.createConfig(true, isSimAccessible);
	}

	@TSCodeGen(exclude = true)
	public UIFeatureConfig getAzureCloudAutomationConfig() throws ServerException{
		// Both flags follow the account profile's Azure auto scaling setting.
		boolean enabled = getCurrentAccountProfile().isAzureAutoScalingEnabled();
		boolean visible = enabled;
		return UIFeatureConfig.createConfig(enabled,visible);

	}

	@TSCodeGen(exclude = true)
	public UIFeatureConfig getNpmConfig(NameValuePair[] accountProperties) throws ServerException {
		// This flag comes from the caller-supplied account properties rather than the account
		// profile, looked up by the NPM_ENABLED name.
		String npmConfigAccountPram = NameValuePair.safeGetValueByName(accountProperties,"NPM_ENABLED");
		// Only a value equal to "true" ignoring case enables NPM; e.g. "TRUE" enables it, while
		// "yes", an empty value or a missing entry that yields null all leave it disabled.
		Boolean npmEnabled = npmConfigAccountPram !=null && npmConfigAccountPram.equalsIgnoreCase("true") ? true : false;
		return UIFeatureConfig.createConfig(npmEnabled,npmEnabled);
	}


}
