/*
 * Serves the admin screens by reading and writing accounts, their configuration properties and
 * their per-module licenses through managers obtained from getUIServiceLocator(). Reads gather an
 * account or an enterprise license and flatten its license modules into UI objects, where a
 * missing module becomes an absent map key or a zero count. Writes follow a fixed order:
 * validateLicensingChanges checks the analytics modules first, then the account and its
 * configuration properties are saved, then setProductAttributes creates, updates or deletes one
 * license module per type from the UI's unit and retention maps, and finally updateEUMLicenseTerms
 * stores the browser and mobile EUM modules. The module builders turn a missing or zero count into
 * an absent Optional, which setProductAttributes treats as a delete.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.license.EnterpriseLicenseResourceBridge;
import com.appdynamics.controller.mds.license.LicenseModuleHelper;
import com.appdynamics.licensing.model.AccountLicenseModuleBuilder;
import com.appdynamics.licensing.model.EUMLicenseModuleHelper;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.EnterpriseLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.appdynamics.platform.services.license.dto.LicenseModel;
import com.appdynamics.platform.services.license.dto.LicenseModule;
import com.appdynamics.ui.api.platform.admin.AdminUiService;
import com.appdynamics.ui.common.api.account.AccountListEntry;
import com.appdynamics.ui.common.api.account.AccountUI;
import com.appdynamics.ui.common.api.account.EUMLicenseUsageUI;
import com.appdynamics.ui.common.api.account.LicenseInfoUI;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.common.impl.account.AccountUIBuilder;
import com.appdynamics.ui.common.impl.util.NameValuePairUtil;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.google.common.base.Optional;
import com.google.common.primitives.Ints;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerLicenseChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AdminUiServiceImpl retrieves or stores data on behalf of the Administrative User Interface.
 */
public class AdminUiServiceImpl extends AUiService implements AdminUiService {
    /**
     * Returns one list entry per account, in the order the account manager returns them. The
     * result array always has the same length as the fetched array, and a null element becomes an
     * empty entry rather than a gap.
     */
    @Override
    public AccountListEntry[] getAccounts() throws ServerException {
        final Account[] accounts = getUIServiceLocator().getAccountManager().getAllAccountsForUi();
        // Sized from the source array so that index i of the result always matches index i of the
        // accounts.
        final AccountListEntry[] accountListEntries = new AccountListEntry[accounts.length];
        for(int i = 0; i < accounts.length; i++) {
            // Map DTO
            final AccountListEntry accountListEntry = buildAccountListEntry(accounts[i]);
            // Store
            accountListEntries[i] = accountListEntry;
        }
        return accountListEntries;
    }




    /**
     * Assembles the full edit view of one account. The account record, its configuration
     * properties, its license properties from the controller license checker, the stored browser
     * and mobile EUM modules, the per-module unit counts and the analytics retention periods are
     * each fetched separately and merged into one AccountUI.
     */
    @Override
    public AccountUI getAccount(long accountId) throws ServerException {
        // Fetch
        Account account = getUIServiceLocator().getAccountManager().getAccountWithAPMLicensingById(accountId);

        NameValuePair[] configurationPropertiesForAccount =
                getUIServiceLocator().getAccountConfigurationManager().getConfigurationPropertiesForAccount(accountId);
        // The license properties are attached to the account before the builder runs, so the built
        // AccountUI can see them.
        ControllerLicenseChecker controller = ControllerLicenseChecker.getInstance();
        account.setProperties(controller.getLicenseProperties(accountId));

        LicenseModules licenseModules = getUIServiceLocator().getLicenseModules();
        // Each lookup returns an Optional, so an account with no stored EUM module still builds;
        // the builder receives the absent value as it is.
        Optional<AccountLicenseModule> webModule = licenseModules.get(accountId, "BROWSER_RUM");
        Optional<AccountLicenseModule> mobileModule = licenseModules.get(accountId, "MOBILE_RUM");

        AccountUIBuilder accountUIBuilder = new AccountUIBuilder(account, configurationPropertiesForAccount);
        accountUIBuilder.setEUMLicenseTerms(webModule, mobileModule);

        // Map Result
        AccountUI accountUI = accountUIBuilder.build();

        // These maps are filled after build(), and only modules that are actually stored get a
        // key. For example, an account with JAVA and LOG_ANALYTICS modules ends up with two unit
        // entries and one retention entry.
        accountUI.setModuleLicenseUnitsMap(getModuleLicenseUnitsForAccount(accountId));

        accountUI.setModuleDataRetentionPeriodMap(getModuleDataRetentionPeriodsForAccount(accountId));

        // Return Result
        return accountUI;
    }

    /**
     * Summarises the enterprise license that covers an account as maximum counts per module type
     * plus retention periods for the four analytics modules. If no license is found, an empty
     * LicenseInfoUI is returned with none of its setters called.
     */
    @Override
    public LicenseInfoUI getLicenseFile(long accountId) throws ServerException {

        UiServiceLocator uiServiceLocator = getUIServiceLocator();
        EnterpriseLicenseResourceBridge enterpriseLicenseResource = uiServiceLocator.getEnterpriseLicenseResource();
        EnterpriseLicenseDto enterpriseLicenseDto = null;
        // A positive id is first mapped to its MDS GUID and the license is looked up by that
        // tenant id. Zero or a negative id falls back to the fixed tenant id string below.
        if (accountId > 0) {
            MdsMappingRowManager mdsMappingRowManager = uiServiceLocator.getMdsMappingRowManager();
            final String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
            enterpriseLicenseDto = enterpriseLicenseResource.getByTenantAccountId(mdsAccountId);
        } else {
            enterpriseLicenseDto = enterpriseLicenseResource.getByTenantAccountId("00000000-0000-0000-0000-000000000001");
        }
        final LicenseInfoUI uiLicenseInfo = new LicenseInfoUI();
        if (enterpriseLicenseDto == null) {
            return uiLicenseInfo;
        }
        // Every module type goes through getNumberOfLicenses, so any type missing from the license
        // reports 0 instead of failing. For example, a license holding only JAVA with 20 units
        // gives 20 for Java and 0 for every other setter.
        int numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.APM);
        uiLicenseInfo.setMaxNoOfApmAppAgents(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.JAVA);
        uiLicenseInfo.setMaxNoOfAppAgentLUs(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.DOT_NET);
        uiLicenseInfo.setMaxNoOfDotNETLUs(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.PHP);
        uiLicenseInfo.setMaxNoOfPHPAgents(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.NODEJS);
        uiLicenseInfo.setMaxNoOfNodeJSAgents(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.PYTHON);
        uiLicenseInfo.setMaxNoOfPythonAgents(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.NATIVE_SDK);
        uiLicenseInfo.setMaxNoOfNativeSDKAgents(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.NATIVE_WEB_SERVER);
        uiLicenseInfo.setMaxNoOfNativeWebServerAgents(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.GOLANG_SDK);
        uiLicenseInfo.setMaxNoOfGolangSDKAgents(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.WMB_AGENT);
        uiLicenseInfo.setMaxNoOfWMBAgents(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.MACHINE_AGENT);
        uiLicenseInfo.setMaxNoOfMachineAgents(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.BROWSER_RUM);
        uiLicenseInfo.setMaxNoOfEUMAgentsLicensed(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.MOBILE_RUM);
        uiLicenseInfo.setMaxNoOfEUMMobileAgentsLicensed(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.DATABASE);
        uiLicenseInfo.setMaxNoOfDBAgentsLicensed(numberOfLicenses);


        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.TRANSACTION_ANALYTICS);
        uiLicenseInfo.setMaxNoOfTransactionAnalyticsLicensed(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.LOG_ANALYTICS);
        uiLicenseInfo.setMaxNoOfLogAnalyticsLicensed(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.BROWSER_ANALYTICS);
        uiLicenseInfo.setMaxNoOfBrowserAnalyticsLicensed(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.MOBILE_ANALYTICS);
        uiLicenseInfo.setMaxNoOfMobileAnalyticsLicensed(numberOfLicenses);

        // Only the four analytics modules carry a retention period. A missing module or a null
        // period both report 0.
        int dataRetentionPeriod = getDataRetentionPeriod(enterpriseLicenseDto, LicenseModuleType.TRANSACTION_ANALYTICS);
        uiLicenseInfo.setRetentionPeriodOfTransactionAnalytics(dataRetentionPeriod);

        dataRetentionPeriod = getDataRetentionPeriod(enterpriseLicenseDto, LicenseModuleType.LOG_ANALYTICS);
        uiLicenseInfo.setRetentionPeriodOfLogAnalytics(dataRetentionPeriod);

        dataRetentionPeriod = getDataRetentionPeriod(enterpriseLicenseDto, LicenseModuleType.BROWSER_ANALYTICS);
        uiLicenseInfo.setRetentionPeriodOfBrowserAnalytics(dataRetentionPeriod);

        dataRetentionPeriod = getDataRetentionPeriod(enterpriseLicenseDto, LicenseModuleType.MOBILE_ANALYTICS);
        uiLicenseInfo.setRetentionPeriodOfMobileAnalytics(dataRetentionPeriod);


        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.SIM_MACHINE_AGENT);
        uiLicenseInfo.setMaxNoOfSimMachineAgents(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.SERVICE_AVAIL_MON);
        uiLicenseInfo.setMaxNoOfServiceAvailMon(numberOfLicenses);

        numberOfLicenses = getNumberOfLicenses(enterpriseLicenseDto, LicenseModuleType.NETVIZ);
        uiLicenseInfo.setMaxNoOfNetVizAgentsLicensed(numberOfLicenses);

        return uiLicenseInfo;
    }

    /**
     * Looks the module up in the license's module map by the enum constant's name, so the map keys
     * must match those constant names exactly. Returns 0 when there is no entry for that name.
     */
    private int getNumberOfLicenses(EnterpriseLicenseDto enterpriseLicenseDto, LicenseModuleType licenseModuleType) {

        final LicenseModule licenseModule = enterpriseLicenseDto.getLicenseModules().get(licenseModuleType.name());
        if (licenseModule == null) {
            return 0;
        }
        return licenseModule.getNumberOfLicenses();
    }

    /**
     * Same lookup by constant name as getNumberOfLicenses. The boxed period is unboxed only after
     * its null check, so a module stored without a retention period yields 0.
     */
    private int getDataRetentionPeriod(EnterpriseLicenseDto enterpriseLicenseDto, LicenseModuleType licenseModuleType) {
        final LicenseModule licenseModule = enterpriseLicenseDto.getLicenseModules().get(licenseModuleType.name());
        if (licenseModule == null) {
            return 0;
        }
        Integer dataRetentionPeriod = licenseModule.getDataRetentionPeriod();
        return dataRetentionPeriod != null ? dataRetentionPeriod : 0;
    }

    /**
     * Delegates to the account manager, which issues the new access key and returns the updated
     * account.
     */
    @Override
    public Account resetAccountAccessKey(long accountId) throws ServerException {
        final Account account = getUIServiceLocator().getAccountManager().updateAccessKey(accountId);
        return account;
    }

    /**
     * The account is read only after SAML has been disabled, so the returned object reflects the
     * changed authentication settings.
     */
    @Override
    public Account disableSAMLAuthentication(long accountId) throws ServerException {
        // Disable the SAML authentication configs
        getUIServiceLocator().getSAMLManager().disableSAMLAuthenticationForAccount(accountId);

        // Get the account details from DB to send updated client info
        final Account account = getUIServiceLocator().getAccountManager().getAccountWithAPMLicensingById(accountId);

        return account;
    }

    /**
     * Saves an edited account and returns a view rebuilt from stored data. The order matters.
     * Validation runs before any write, so anything it throws leaves the account unchanged. Next
     * come the account and its configuration properties, then the license modules. The account is
     * then re-read so its license fields match the modules just written. EUM terms are stored
     * last.
     */
    @Override
    public AccountUI updateAccount(AccountUI accountUI) throws ServerException {
        validateLicensingChanges(accountUI);

        Account updatedAccount = null;

        // Any failure from the account manager, including a ServerException, is replaced by a
        // UiServiceException with a fixed message, so the cause is not passed on to the caller.
        try {
            // Do not change the product edition of system account
            if ("system".equals(accountUI.getAccount().getName())) {
                // An account named exactly "system" is only re-read, never updated. Its
                // configuration properties and license modules are still written below.
                updatedAccount = getUIServiceLocator().getAccountManager().getAccountWithAPMLicensingById(accountUI.getAccount().getId());
            } else {
                updatedAccount = getUIServiceLocator().getAccountManager().updateAccount(accountUI.getAccount());
            }
        } catch (Exception e1) {
            throw new UiServiceException("Invalid Parameters Passed to Account ", true);
        }

        // Add configuration Properties
        final NameValuePair[] configurationProperties = accountUI.getConfigurationProperties();
        // Each incoming pair has its id reset to 0 and its version to 0 before the pairs are
        // handed to createConfigurationPropertiesForAccount. This changes the caller's array in
        // place.
        for(final NameValuePair nvp: configurationProperties) {
            // Set id's
            nvp.setId(0L);
            nvp.setVersion(0);
        }

        // Add Configuration Properties for an Account
        getUIServiceLocator().getAccountConfigurationManager().createConfigurationPropertiesForAccount(accountUI.getAccount().getId(), configurationProperties);
        // The properties are read back after the create call, so the response shows what was
        // stored rather than what was sent.
        final NameValuePair[] updatedConfigurationPropertiesForAccount = getUIServiceLocator().getAccountConfigurationManager().getConfigurationPropertiesForAccount(accountUI.getAccount().getId());

        // Writes or deletes every non-EUM license module using the maps carried on the incoming
        // AccountUI, keyed by the id of the account that was saved or re-read.
        setProductAttributes(accountUI, updatedAccount.getId());
        // This re-read happens after the modules are written, so license fields taken from the
        // account reflect the new modules.
        updatedAccount = getUIServiceLocator().getAccountManager().getAccountById(accountUI.getAccount().getId());
        ControllerLicenseChecker controller = ControllerLicenseChecker.getInstance();
        updatedAccount.setProperties(controller.getLicenseProperties(updatedAccount.getId()));

        // Map
        AccountUI updatedAccountUI = new AccountUIBuilder(updatedAccount, updatedConfigurationPropertiesForAccount)
                .build();
        // EUM usage is copied straight from the request. It is not re-read from storage.
        updatedAccountUI.setEumLicenseUsage(accountUI.getEumLicenseUsage());

        // Unit and retention maps are rebuilt from the stored modules, so a module deleted because
        // its count was 0 drops out of the response.
        HashMap<LicenseModuleType, Long> moduleLicenseUnitsMap = getModuleLicenseUnitsForAccount(updatedAccount.getId());
        updatedAccountUI.setModuleLicenseUnitsMap(moduleLicenseUnitsMap);

        HashMap<LicenseModuleType, Long> moduleDataRetentionMap = getModuleDataRetentionPeriodsForAccount(updatedAccount.getId());
        updatedAccountUI.setModuleDataRetentionPeriodMap(moduleDataRetentionMap);

        // sync terms between admin overview & usage terms
        updateEUMLicenseTerms(updatedAccount.getId(), accountUI.getEumLicenseUsage());

        return updatedAccountUI;
    }

    /**
     * Stores the browser and mobile EUM modules from the UI usage object. A null usage object
     * skips the method entirely, so the existing EUM modules stay as they are. Unit counts above
     * the int range are clamped, so 3,000,000,000 becomes 2,147,483,647.
     */
    private void updateEUMLicenseTerms(long accountId, EUMLicenseUsageUI eumLicense) {
        if (eumLicense == null) return;
        try {
            // Edition and licensing model are mapped from the UI license type and overage flag by
            // EUMLicenseModuleHelper. Only these fields are set on the module.
            final AccountLicenseModule webModule = new AccountLicenseModuleBuilder()
                    .type("BROWSER_RUM")
                    .edition(EUMLicenseModuleHelper.mapEUMLicenseTypeToLicenseModuleEdition(eumLicense.getLicenseType()))
                    .licensingModel(EUMLicenseModuleHelper.mapEUMOveragesToLicensingModel(eumLicense.isLicenseAllowsOverages()))
                    .numberOfLicenses(Ints.saturatedCast(eumLicense.getLicenseUnits()))
                    .create();
            final AccountLicenseModule mobileModule = new AccountLicenseModuleBuilder()
                    .type("MOBILE_RUM")
                    .edition(EUMLicenseModuleHelper.mapEUMLicenseTypeToLicenseModuleEdition(eumLicense.getMobileLicenseType()))
                    .licensingModel(EUMLicenseModuleHelper.mapEUMOveragesToLicensingModel(eumLicense.isMobileLicenseAllowsOverages()))
                    .numberOfLicenses(Ints.saturatedCast(eumLicense.getMobileLicenseUnits()))
                    .create();

            // The web module is written before the mobile module. If the second call fails, the
            // first write has already been made.
            final LicenseModules licenseModules = getUIServiceLocator().getLicenseModules();
            licenseModules.createOrUpdate(accountId, webModule);
            licenseModules.createOrUpdate(accountId, mobileModule);
        } catch (Exception e) {
            // Any failure is rethrown as an unchecked IllegalStateException, which carries the
            // original message and the original exception's cause.
            throw new IllegalStateException(e.getMessage(), e.getCause());
        }
    }

    /**
     * Checks only the four analytics modules against the aggregate license validator before
     * anything is saved. LITE accounts skip the check entirely. AZURE_LITE accounts are still
     * checked, even though their edition maps to LITE.
     */
    private void validateLicensingChanges(AccountUI accountUI) throws ServerException {
        if (accountUI.getAccount().getEdition() == AccountEdition.LITE) {
            return;
        }

        final Account account = accountUI.getAccount();

        final LicenseEdition productEdition = getProductEdition(account.getEdition());
        // The account's expiration date must be set. getTime() is called on it without a null
        // check, both here and in setProductAttributes.
        final Long expirationDate = account.getExpirationDate().getTime();
        final LicenseModel licenseModel = LicenseModel.FIXED;

        // The candidate modules are built exactly as setProductAttributes will build them, so the
        // validator sees the same values that would be stored.
        List<Optional<AccountLicenseModule>> modulesToBeVerified = new ArrayList<>();
        modulesToBeVerified.add(createAnalyticsLicenseModule(LicenseModuleType.TRANSACTION_ANALYTICS, productEdition, expirationDate, licenseModel, accountUI.getModuleDataRetentionPeriodMap(), account.getId(), accountUI.getModuleLicenseUnitsMap()));
        modulesToBeVerified.add(createAnalyticsLicenseModule(LicenseModuleType.LOG_ANALYTICS, productEdition, expirationDate, licenseModel, accountUI.getModuleDataRetentionPeriodMap(), account.getId(), accountUI.getModuleLicenseUnitsMap()));
        modulesToBeVerified.add(createAnalyticsLicenseModule(LicenseModuleType.BROWSER_ANALYTICS, productEdition, expirationDate, licenseModel, accountUI.getModuleDataRetentionPeriodMap(), account.getId(), accountUI.getModuleLicenseUnitsMap()));
        modulesToBeVerified.add(createAnalyticsLicenseModule(LicenseModuleType.MOBILE_ANALYTICS, productEdition, expirationDate, licenseModel, accountUI.getModuleDataRetentionPeriodMap(), account.getId(), accountUI.getModuleLicenseUnitsMap()));

        for (Optional<AccountLicenseModule> licenseModule : modulesToBeVerified) {
            // An absent module, meaning its units or retention is missing or 0, is not validated.
            // The same goes for a present module that does not report itself as licensed.
            if (licenseModule.isPresent() && licenseModule.get().isLicensed()) {
                getUIServiceLocator().getAggregateLicenseValidator().validateModuleInput(account.getId(), licenseModule.get());
            }
        }
    }

    /**
     * Creates an account together with its admin user, then follows the same steps as
     * updateAccount: validate first, then configuration properties, license modules and EUM terms.
     * Unlike updateAccount, the returned module maps echo the request rather than being read back
     * from storage.
     */
    @Override
    public AccountUI createAccount(AccountUI accountUI) throws ServerException {
        validateLicensingChanges(accountUI);

        Account createdAccount = null;

        // Enabling MDS transaction config for new apps is inside the same try, so a failure in
        // either call becomes the same UiServiceException. If the second call fails, the account
        // has already been created.
        try {
            createdAccount = getUIServiceLocator().getAccountManager().createAccount(accountUI.getAccount(), accountUI.getAccountAdmin());

            getUIServiceLocator().getAccountManager().enableMdsTransactionConfigForNewApps(createdAccount.getId());
        } catch (Exception e1) {
            throw new UiServiceException("Invalid Parameters Passed to Create Account ", true);
        }

        // Add configuration Properties
        NameValuePair[] configurationPropertiesForAccount = new NameValuePair[0];
        if (NameValuePairUtil.hasItems(accountUI.getConfigurationProperties())) {
            final NameValuePair[] configurationProperties = accountUI.getConfigurationProperties();
            // Ids and versions are reset in the caller's array, as in updateAccount.
            for(final NameValuePair nvp: configurationProperties) {
                // Set id's
                nvp.setId(0L);
                nvp.setVersion(0);
            }

            // Add Configuration Properties for an Account
            getUIServiceLocator().getAccountConfigurationManager().createConfigurationPropertiesForAccount(createdAccount.getId(), configurationProperties);
            configurationPropertiesForAccount = getUIServiceLocator().getAccountConfigurationManager().getConfigurationPropertiesForAccount(createdAccount.getId());
        }
        // Uses the id of the newly created account, because the id on the incoming account is not
        // used at this point.
        setProductAttributes(accountUI, createdAccount.getId());
        // Built from the account object returned by the create call. It is not re-read after the
        // license modules are written.
        final AccountUI createdAccountUI = new AccountUIBuilder(createdAccount, configurationPropertiesForAccount).build();

        createdAccountUI.setModuleLicenseUnitsMap(accountUI.getModuleLicenseUnitsMap());

        createdAccountUI.setModuleDataRetentionPeriodMap(accountUI.getModuleDataRetentionPeriodMap());

        updateEUMLicenseTerms(createdAccount.getId(), accountUI.getEumLicenseUsage());

        return createdAccountUI;
    }

    /**
     * Turns the UI's unit and retention maps into stored license modules for eighteen module
     * types. A type whose builder returns an absent Optional is deleted, so clearing a count to 0
     * or leaving it out removes that module. The EUM browser and mobile types are not in this list
     * and are never touched here.
     */
    private void setProductAttributes(AccountUI accountUI, long accountId)
            throws ServerException {

        final Account account = accountUI.getAccount();

        final LicenseEdition productEdition = getProductEdition(account.getEdition());
        // Every module built below shares this expiry, the edition derived from the account, and
        // the FIXED licensing model.
        final Long expirationDate = account.getExpirationDate().getTime();
        final LicenseModel licenseModel = LicenseModel.FIXED;

        // These maps come straight from the request, so they must not be null. The builders call
        // get on them without a null check.
        Map<LicenseModuleType, Long> licenseModulesNumberOfLicenses = accountUI.getModuleLicenseUnitsMap();
        Map<LicenseModuleType, Long> moduleDataRetentionMap = accountUI.getModuleDataRetentionPeriodMap();
        Map<LicenseModuleType, Optional<AccountLicenseModule>> licenseModules = new HashMap<>();

        // Create License Modules
        // fixed licensing model product editions, numberOfLicenses & dataRetentionDates
        licenseModules.put(LicenseModuleType.APM, createLicenseModule(LicenseModuleType.APM, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        // Plain modules need only a unit count. For example, JAVA mapped to 5 gives a module whose
        // max and current count are both 5, while DOT_NET with no entry gives an absent module
        // that is deleted below.
        licenseModules.put(LicenseModuleType.JAVA, createLicenseModule(LicenseModuleType.JAVA, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.DOT_NET, createLicenseModule(LicenseModuleType.DOT_NET, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.MACHINE_AGENT, createLicenseModule(LicenseModuleType.MACHINE_AGENT, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.PHP, createLicenseModule(LicenseModuleType.PHP, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.NODEJS, createLicenseModule(LicenseModuleType.NODEJS, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.NATIVE_SDK, createLicenseModule(LicenseModuleType.NATIVE_SDK, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.NATIVE_WEB_SERVER, createLicenseModule(LicenseModuleType.NATIVE_WEB_SERVER, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.GOLANG_SDK, createLicenseModule(LicenseModuleType.GOLANG_SDK, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.WMB_AGENT, createLicenseModule(LicenseModuleType.WMB_AGENT, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.PYTHON, createLicenseModule(LicenseModuleType.PYTHON, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.DATABASE, createLicenseModule(LicenseModuleType.DATABASE, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));

        // Analytics modules also need a nonzero retention period. For example, 10 units with a
        // retention of 0 still gives an absent module, and the module is deleted.
        licenseModules.put(LicenseModuleType.TRANSACTION_ANALYTICS, createAnalyticsLicenseModule(LicenseModuleType.TRANSACTION_ANALYTICS, productEdition, expirationDate, licenseModel, moduleDataRetentionMap, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.LOG_ANALYTICS, createAnalyticsLicenseModule(LicenseModuleType.LOG_ANALYTICS, productEdition, expirationDate, licenseModel, moduleDataRetentionMap, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.BROWSER_ANALYTICS, createAnalyticsLicenseModule(LicenseModuleType.BROWSER_ANALYTICS, productEdition, expirationDate, licenseModel, moduleDataRetentionMap, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.SIM_MACHINE_AGENT, createLicenseModule(LicenseModuleType.SIM_MACHINE_AGENT, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.SERVICE_AVAIL_MON, createLicenseModule(LicenseModuleType.SERVICE_AVAIL_MON, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.NETVIZ, createLicenseModule(LicenseModuleType.NETVIZ, productEdition, expirationDate, licenseModel, accountId, licenseModulesNumberOfLicenses));
        licenseModules.put(LicenseModuleType.MOBILE_ANALYTICS, createAnalyticsLicenseModule(LicenseModuleType.MOBILE_ANALYTICS, productEdition, expirationDate, licenseModel, moduleDataRetentionMap, accountId, licenseModulesNumberOfLicenses));


        // HashMap iteration order is unspecified, so modules are written or deleted in no fixed
        // order. Each type is handled independently of the others.
        for (LicenseModuleType licenseModuleType : licenseModules.keySet()) {
            Optional<AccountLicenseModule> licenseModule = licenseModules.get(licenseModuleType);
            if (licenseModule.isPresent()) {
                getUIServiceLocator().getLicenseModules().createOrUpdate(accountId, licenseModule.get());
            } else {
                // Deletion is by the enum constant's name, the same key used for lookups in
                // getModuleLicenseUnitsForAccount and getModuleDataRetentionPeriodsForAccount.
                getUIServiceLocator().getLicenseModules().delete(accountId, licenseModuleType.name());
            }
        }
    }

    /**
     * Builds an analytics module only when both the unit count and the retention period for the
     * type are present and nonzero. Otherwise it returns absent. The accountId parameter is not
     * read.
     */
    private Optional<AccountLicenseModule> createAnalyticsLicenseModule(LicenseModuleType type, LicenseEdition edition, Long expiryDate,
                                                        LicenseModel licensingModel, Map<LicenseModuleType, Long> moduleDataRetentionPeriodMap,
                                                        long accountId, Map<LicenseModuleType, Long> licenseModuleTypeLongMap)
    {
        // The Long is compared to the int literal 0 by unboxing, so the value 0 is caught as well
        // as a missing key.
        if (licenseModuleTypeLongMap.get(type) == null || licenseModuleTypeLongMap.get(type) == 0) {
            return Optional.absent();
        }
        if (moduleDataRetentionPeriodMap.get(type) == null || moduleDataRetentionPeriodMap.get(type) == 0) {
            return Optional.absent();
        }

        // Both values are clamped into the int range, so a huge Long becomes Integer.MAX_VALUE
        // instead of wrapping to a negative number.
        int numberOfLicenses = Ints.saturatedCast(licenseModuleTypeLongMap.get(type));
        int dataRetentionPeriod = Ints.saturatedCast(moduleDataRetentionPeriodMap.get(type));

        AccountLicenseModuleBuilder accountLicenseModuleBuilder = new AccountLicenseModuleBuilder();
        // Max and current license counts are set to the same value. The type string is the enum
        // constant's name.
        return Optional.of(accountLicenseModuleBuilder
                .expiryDate(expiryDate)
                .licensingModel(licensingModel)
                .edition(edition)
                .dataRetentionPeriod(dataRetentionPeriod)
                .type(type.name())
                .maxNumberOfLicenses(numberOfLicenses)
                .numberOfLicenses(numberOfLicenses)
                .create());
    }

    /**
     * Builds a non-analytics module from its unit count alone. A missing or zero count gives an
     * absent Optional. The accountId parameter is not read.
     */
    private Optional<AccountLicenseModule> createLicenseModule(LicenseModuleType type, LicenseEdition edition, long expirationDate,
                                         LicenseModel model, long accountId, Map<LicenseModuleType, Long> licenseModuleToNumberOfLicenses) {
        if (licenseModuleToNumberOfLicenses.get(type) == null || licenseModuleToNumberOfLicenses.get(type) == 0) {
            return Optional.absent();
        }

        // The count is clamped the same way as in createAnalyticsLicenseModule.
        int numberOfLicenses = Ints.saturatedCast(licenseModuleToNumberOfLicenses.get(type));

        AccountLicenseModuleBuilder accountLicenseModuleBuilder = new AccountLicenseModuleBuilder();
        return Optional.of(accountLicenseModuleBuilder
                .edition(edition)
                .licensingModel(model)
                .expiryDate(expirationDate)
                .maxNumberOfLicenses(numberOfLicenses)
                .numberOfLicenses(numberOfLicenses)
                .type(type.name())
                .create());
    }

    /**
     * Reports the stored unit count for each license module the account has. It walks the platform
     * service's own LicenseModuleType enum, which has the same simple name as the imported
     * controller enum, and converts each found type to the controller enum for the map key.
     */
    private HashMap<LicenseModuleType, Long> getModuleLicenseUnitsForAccount(long accountId)
            throws ServerException {
        HashMap<LicenseModuleType, Long> rtn = new HashMap<>();
        // put all licensed modules
        for (com.appdynamics.platform.services.license.dto.LicenseModuleType licenseModuleType
                : com.appdynamics.platform.services.license.dto.LicenseModuleType.values()) {
            // One store lookup per enum constant, using the constant's name. A type with no stored
            // module gets no key at all, rather than a 0.
            Optional<AccountLicenseModule> licenseModule =
                    getUIServiceLocator().getLicenseModules().get(accountId, licenseModuleType.name());
            if(licenseModule.isPresent()) {
                long numberOfLicenses = licenseModule.get().getNumberOfLicenses();
                rtn.put(LicenseModuleHelper.fromMdsLicenseModuleType(licenseModuleType), numberOfLicenses);
            }
        }
        return rtn;
    }

    /**
     * Same lookup pattern, limited to the analytics types. Only modules that are actually stored
     * get a retention entry.
     */
    private HashMap<LicenseModuleType, Long> getModuleDataRetentionPeriodsForAccount(long accountId) {
        HashMap<LicenseModuleType, Long> rtn = new HashMap<>();
        // put all licensed analytics modules
        for (LicenseModuleType licenseModuleType : LicenseModuleType.analyticsLicenseTypes()) {
            Optional<AccountLicenseModule> licenseModule =
                    getUIServiceLocator().getLicenseModules().get(accountId, licenseModuleType.name());
            if(licenseModule.isPresent()) {
                // The retention value is widened to long for the map, which uses Long values like
                // the units map.
                long dataRetentionPeriod = licenseModule.get().getDataRetentionPeriod();
                rtn.put(licenseModuleType, dataRetentionPeriod);
            }
        }
        return rtn;
    }

    /**
     * Maps the account edition onto the license edition used for every module. ENTERPRISE_TRIAL
     * and AZURE_PRO_TRIAL become PRO_TRIAL. ENTERPRISE, AZURE_PRO and STANDARD become PRO. Every
     * other edition, including any not listed here, falls back to LITE.
     */
    private LicenseEdition getProductEdition(AccountEdition accountEdition) {
        LicenseEdition productEdition = LicenseEdition.LITE;

        if((accountEdition == AccountEdition.AZURE_LITE) || (accountEdition == AccountEdition.LITE)) {
            productEdition = LicenseEdition.LITE;
        } else if((accountEdition == AccountEdition.ENTERPRISE_TRIAL) || (accountEdition == AccountEdition.AZURE_PRO_TRIAL)){
            productEdition = LicenseEdition.PRO_TRIAL;
        } else if ((accountEdition == AccountEdition.ENTERPRISE) || (accountEdition == AccountEdition.AZURE_PRO) ||
                (accountEdition == AccountEdition.STANDARD)) {
            productEdition = LicenseEdition.PRO;
        }

        return productEdition;
    }

    /**
     * Delegates the removal of the account to the account manager.
     */
    @Override
    public void deleteAccount(long accountId) throws ServerException {
        getUIServiceLocator().getAccountManager().deleteAccount(accountId);
    }

    /**
     * Returns whatever the account configuration manager provides. Unlike getConfigurationItems,
     * no null check is applied here.
     */
    @Override
    public NameValuePair[] getConfigurationProperties() throws ServerException {
        final NameValuePair[] accountProperties = getUIServiceLocator().getAccountConfigurationManager().getConfigurationProperties();
        return accountProperties;
    }

    @Override
    public ConfigurationItem[] getConfigurationItems() throws ServerException {
        // A null result from the configuration manager is turned into an empty array, so callers
        // can iterate without a null check.
        ConfigurationItem[] items = getUIServiceLocator().getConfigurationManager().getAllConfigurationItems();
        if (items == null) {
            items = new ConfigurationItem[0];
        }
        return items;
    }

    @Override
    public void setConfigurationItem(ConfigurationItem item) throws ServerException {
        // The item's name and value are passed on. Other fields of the item are not used.
        getUIServiceLocator().getConfigurationManager().setConfigurationValue(item.getName(), item.getValue());
    }

    /**
     * Build an AccountListEntry from the original object
     */
    private AccountListEntry buildAccountListEntry(Account account) {

        final AccountListEntry accountListEntry = new AccountListEntry();

        // A null account gives an entry with none of its setters called. This keeps getAccounts
        // from failing on null elements.
        if(account == null) {
            return accountListEntry;
        }
        // Store details
        accountListEntry.setName(account.getName());
        accountListEntry.setDisplayName(account.getDisplayName());
        accountListEntry.setAccessKey(account.getAccessKey());
        accountListEntry.setNumberOfApmAgentLicenseUnits(account.getNumberOfApmAgentLicenseUnits());
        accountListEntry.setNumberOfAppAgentLicenseUnits(account.getNumberOfAppAgentLicenseUnits());
        accountListEntry.setNumberOfDotNetLicenseUnits(account.getNumberOfDotNetLicenseUnits());
        accountListEntry.setNumberOfNativeLicenseUnits(account.getNumberOfNativeLicenseUnits());
        accountListEntry.setNumberOfNativeSDKLicenseUnits(account.getNumberOfNativeSDKLicenseUnits());
        accountListEntry.setNumberOfNativeDynamicLicenseUnits(account.getNumberOfNativeDynamicLicenseUnits());
        accountListEntry.setNumberOfNativeWebServerLicenseUnits(account.getNumberOfNativeWebServerLicenseUnits());
        accountListEntry.setNumberOfGolangSDKLicenseUnits(account.getNumberOfGolangSDKLicenseUnits());
        accountListEntry.setNumberOfWMBAgentLicenseUnits(account.getNumberOfWMBAgentLicenseUnits());
        accountListEntry.setNumberOfPhpNetLicenseUnits(account.getNumberOfPhpNetLicenseUnits());
        accountListEntry.setNumberOfNodeJSLicenseUnits(account.getNumberOfNodeJsLicenseUnits());
        accountListEntry.setNumberOfPythonLicenseUnits(account.getNumberOfPythonLicenseUnits());
        accountListEntry.setNumberOfMachineAgents(account.getNumberOfMachineAgents());
        accountListEntry.setNumberOfNetVizLicenseUnits(account.getNumberOfNetVizAgents());
        accountListEntry.setNumberOfDBLicenceUnits(account.getNumberOfDBCollectorLicenseUnits());
        accountListEntry.setExpirationDate(account.getExpirationDate());
        accountListEntry.setId(account.getId());
        // Entries are flagged as the system account by an exact, case-sensitive match on the name
        // "system". This is the same test updateAccount uses to skip updating that account.
        accountListEntry.setSystemAccount("system".equals(account.getName()));

        // Return Result
        return accountListEntry;
    }

}
