/*
 * Builds the navigation bar settings for one request from three sources. The signed-in user
 * supplies the name, email and display name. The permission actions passed in decide which menus
 * and product areas are shown, checked through the security manager. The current account supplies
 * the EUM-dependent flags, the edition name and the trial countdown. The setup menu flag is
 * computed from the three menu flags before it, so those must be set first. The class holds no
 * per-request state, so one instance can serve every call.
 */
package com.appdynamics.ui.common.impl.navigation;

import com.appdynamics.ui.common.api.navigation.AppTitleBarUiService;
import com.appdynamics.ui.common.api.navigation.MainNavConfig;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.appdynamics.ui.common.impl.security.SecurityManagerUiServiceImpl;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Builds the configuration of the main navigation bar for the current user: who is signed in,
 * the menus the user's permissions open, and for trial accounts the evaluation bar with the time
 * left in the trial.
 */
public class AppTitleBarUiServiceImpl implements AppTitleBarUiService {

    /**
     * Its checks only scan the array handed to them, so a single private instance works for every
     * call.
     */
    private final SecurityManagerUiServiceImpl securityManager = new SecurityManagerUiServiceImpl();

    /**
     * A null permissionActions array passes every check as false, so only the user and account
     * fields can be filled.
     */
    @Override
    public MainNavConfig getMainNavConfig(PermissionAction[] permissionActions) throws ServerException {
        UiServiceLocator locator = UiServiceLocator.instance();
        MainNavConfig config = new MainNavConfig();

        User user = locator.getUserManager().getCurrentUser();
        // With no signed-in user the name, email and display name stay unset and the permission
        // and account flags are still computed.
        if (user != null) {
            config.setUsername(user.getName());
            config.setEmail(user.getEmail());
            config.setDisplayName(user.getDisplayName());
        }

        // Computed once because it feeds both the administration item and the export-logs item.
        boolean administrator = securityManager.hasAdministerPermission(permissionActions);
        config.setShowAdministrationMenuItem(administrator
                || securityManager.hasAdministerRBACPermission(permissionActions));
        config.setShowLicenseMenuItem(securityManager.hasGlobalPermission(PermissionAction.ADMINISTER_LICENSE, permissionActions));
        config.setShowEmailSmsMenuItem(securityManager.hasConfigureEmailSMSPermission(permissionActions));
        // Only the account-administrator-only permissions open log export; holding only
        // ADMINISTER_RBAC shows the administration item but not this one.
        config.setShowExportControllerLogsMenuItem(administrator);
        // Reads back the three flags set just above, so it must stay after them; a user holding
        // only CONFIG_NOTIFICATIONS gets the setup menu with just the email/SMS item.
        config.setShowSetupMenu(config.isShowAdministrationMenuItem() || config.isShowLicenseMenuItem()
                || config.isShowEmailSmsMenuItem());

        // One permission drives analytics, transaction analytics and log analytics; browser and
        // mobile analytics below also need the EUM license.
        boolean analytics = securityManager.hasGlobalPermission(PermissionAction.ANALYTICS_VIEW_UI, permissionActions);
        config.setShowAnalytics(analytics);
        config.setShowTransactionAnalytics(analytics);
        config.setShowLogAnalytics(analytics);
        config.setShowDatabaseMonitoring(securityManager.hasGlobalPermission(PermissionAction.VIEW_DBMON_UI, permissionActions));
        // showSim and showNpm are public fields assigned directly; network monitoring shows with
        // either of its two permissions.
        config.showSim = securityManager.hasGlobalPermission(PermissionAction.VIEW_SIM, permissionActions);
        config.showNpm = securityManager.hasGlobalPermission(PermissionAction.NETVIZ_AGENT_CONFIGURATION, permissionActions)
                || securityManager.hasGlobalPermission(PermissionAction.NETVIZ_PCAP, permissionActions);

        Account account = locator.getAccountManager().getCurrentAccount();
        // With no current account the EUM, edition and trial fields keep whatever MainNavConfig
        // starts with.
        if (account != null) {
            config.showEum = account.isLicensedForEum();
            config.setShowBrowserAnalytics(analytics && account.isLicensedForEum());
            config.setShowMobileAnalytics(analytics && account.isLicensedForEum());
            if (account.getEdition() != null) {
                config.setAccountEdition(account.getEdition().name());
            }
            // Uses the same edition rule that callers get from showEvalToolbar, so both always
            // agree.
            config.setShowEvalToolbar(showEvalToolbar(account));
            Date endOfTrial = account.getEndDateOfTrial();
            // The countdown is filled only for a trial edition that also has an end date.
            if (config.isShowEvalToolbar() && endOfTrial != null) {
                long millisLeft = endOfTrial.getTime() - System.currentTimeMillis();
                config.setEndDateOfTrial(endOfTrial);
                // toHours truncates, so 5,400,000 ms (90 minutes) left gives 1 hour; a trial that
                // ended two hours ago gives -2, clamped to 0.
                config.setHoursLeftInTrial(Math.max(0L, TimeUnit.MILLISECONDS.toHours(millisLeft)));
                // Compares milliseconds, not hours, so with 30 minutes left the hours read 0 but
                // the countdown is still shown.
                config.setShowHoursLeftInTrial(millisLeft > 0);
            }
        }
        return config;
    }

    /**
     * True for an account on a trial edition.
     */
    @Override
    public boolean showEvalToolbar(Account account) {
        // A null account maps to a null edition, which matches neither trial edition, so the
        // answer is false.
        AccountEdition edition = account == null ? null : account.getEdition();
        return edition == AccountEdition.ENTERPRISE_TRIAL || edition == AccountEdition.AZURE_PRO_TRIAL;
    }
}
