/*
 * Bundles what the main navigation needs into one mutable bean: menu visibility flags, user
 * identity strings, trial status, a logo source, an edition string and a support URL. Some fields
 * are private and reached only through accessors, some are public with accessors as well, and
 * three are public with none. No accessor checks or derives anything, so every value, and any
 * agreement between related values, is up to whoever fills the object.
 */
package com.appdynamics.ui.common.api.navigation;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Date;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MainNavConfig {
    /**
     * These private fields, and the private block after upgradeButtonMessageKey, can be read and
     * written only through the matching getters and setters further down.
     */
    private boolean showEvalToolbar;
    private String appDynamicsLogoSource;
    private String accountEdition;
    /**
     * Public fields from here through upgradeButtonMessageKey also have accessors, so code may set
     * them either way and both reach the same storage.
     */
    public boolean showEmailSmsMenuItem;
    public boolean showAdministrationMenuItem;
    public boolean showLicenseMenuItem;
    public boolean showExportControllerLogsMenuItem;
    public String username;
    public String email;
    public String displayName;
    /**
     * Kept by reference; the getter hands back the same Date instance, so mutating it changes this
     * config.
     */
    public Date endDateOfTrial;
    /**
     * Held apart from showHoursLeftInTrial and endDateOfTrial; nothing here derives one from
     * another, so a caller changing the trial end must update all three.
     */
    public long hoursLeftInTrial;
    public boolean showHoursLeftInTrial;
    public String upgradeButtonMessageKey;
    private boolean showSetupMenu;
    /**
     * Held as a plain string; no URL parsing or check happens on set.
     */
    private String supportUrl;
    private boolean showAnalytics;
    private boolean showTransactionAnalytics;
    private boolean showLogAnalytics;
    private boolean showBrowserAnalytics;
    private boolean showMobileAnalytics;
    private boolean showDatabaseMonitoring;
    /**
     * Unlike the other public fields, showEum, showSim and showNpm have no getters or setters, so
     * JavaBeans introspection, which goes by accessors, will not list them, while direct field
     * access will.
     */
    public boolean showEum;
    public boolean showSim;
    public boolean showNpm;

    /**
     * The accessors for showAnalytics and its transaction, log, browser and mobile variants each
     * store one flag; setting the general flag does not touch the specific ones.
     */
    public boolean isShowAnalytics() {
        return showAnalytics;
    }

    public void setShowAnalytics(boolean showAnalytics) {
        this.showAnalytics = showAnalytics;
    }

    public boolean isShowTransactionAnalytics() {
        return showTransactionAnalytics;
    }

    public void setShowTransactionAnalytics(boolean showTransactionAnalytics) {
        this.showTransactionAnalytics = showTransactionAnalytics;
    }

    public boolean isShowLogAnalytics() {
        return showLogAnalytics;
    }

    public void setShowLogAnalytics(boolean showLogAnalytics) {
        this.showLogAnalytics = showLogAnalytics;
    }

    public boolean isShowBrowserAnalytics() {
        return showBrowserAnalytics;
    }

    public void setShowBrowserAnalytics(boolean showBrowserAnalytics) {
        this.showBrowserAnalytics = showBrowserAnalytics;
    }

    public boolean isShowMobileAnalytics() {
        return showMobileAnalytics;
    }

    public void setShowMobileAnalytics(boolean showMobileAnalytics) {
        this.showMobileAnalytics = showMobileAnalytics;
    }

    public boolean isShowDatabaseMonitoring() {
        return showDatabaseMonitoring;
    }

    public void setShowDatabaseMonitoring(boolean showDatabaseMonitoring) {
        this.showDatabaseMonitoring = showDatabaseMonitoring;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    /**
     * Stores the argument as is; the parameter name differs from the field, but the value lands in
     * supportUrl.
     */
    public void setSupportUrl(String updateSupportUrl) {
        this.supportUrl = updateSupportUrl;
    }

    public boolean isShowSetupMenu() {
        return showSetupMenu;
    }

    public void setShowSetupMenu(boolean showSetupMenu) {
        this.showSetupMenu = showSetupMenu;
    }

    public String getUpgradeButtonMessageKey() {
        return upgradeButtonMessageKey;
    }

    public void setUpgradeButtonMessageKey(String upgradeButtonMessageKey) {
        this.upgradeButtonMessageKey = upgradeButtonMessageKey;
    }

    public boolean isShowHoursLeftInTrial() {
        return showHoursLeftInTrial;
    }

    public void setShowHoursLeftInTrial(boolean showHoursLeftInTrial) {
        this.showHoursLeftInTrial = showHoursLeftInTrial;
    }

    public long getHoursLeftInTrial() {
        return hoursLeftInTrial;
    }

    public void setHoursLeftInTrial(long hoursLeftInTrial) {
        this.hoursLeftInTrial = hoursLeftInTrial;
    }

    public Date getEndDateOfTrial() {
        return endDateOfTrial;
    }

    public void setEndDateOfTrial(Date endDateOfTrial) {
        this.endDateOfTrial = endDateOfTrial;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The show-eval-toolbar flag and the logo source are private, so these accessor pairs are the
     * only way to read or change them.
     */
    public boolean isShowEvalToolbar() {
        return showEvalToolbar;
    }

    public void setShowEvalToolbar(boolean showEvalToolbar) {
        this.showEvalToolbar = showEvalToolbar;
    }

    public String getAppDynamicsLogoSource() {
        return appDynamicsLogoSource;
    }

    public void setAppDynamicsLogoSource(String appDynamicsLogoSource) {
        this.appDynamicsLogoSource = appDynamicsLogoSource;
    }

    public boolean isShowEmailSmsMenuItem() {
        return showEmailSmsMenuItem;
    }

    public void setShowEmailSmsMenuItem(boolean showEmailSmsMenuItem) {
        this.showEmailSmsMenuItem = showEmailSmsMenuItem;
    }

    public boolean isShowAdministrationMenuItem() {
        return showAdministrationMenuItem;
    }

    public void setShowAdministrationMenuItem(boolean showAdministrationMenuItem) {
        this.showAdministrationMenuItem = showAdministrationMenuItem;
    }

    public boolean isShowExportControllerLogsMenuItem() {
        return showExportControllerLogsMenuItem;
    }

    public void setShowExportControllerLogsMenuItem(
            boolean showExportControllerLogsMenuItem) {
        this.showExportControllerLogsMenuItem = showExportControllerLogsMenuItem;
    }

    public String getAccountEdition() {
        return accountEdition;
    }

    public void setAccountEdition(String accountEdition) {
        this.accountEdition = accountEdition;
    }

    public boolean isShowLicenseMenuItem() {
        return showLicenseMenuItem;
    }

    public void setShowLicenseMenuItem(boolean showLicenseMenuItem) {
        this.showLicenseMenuItem = showLicenseMenuItem;
    }

    /**
     * email and displayName end the accessor list; like username, they are public fields, so the
     * getters add no checks over direct reads.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
