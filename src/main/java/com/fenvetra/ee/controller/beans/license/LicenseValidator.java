/*
 * Keeps one AccountLicenseValidator per account in a concurrent map, which is filled and emptied
 * through the account listener callbacks for created, updated and deleted accounts.
 * validate(currentTime) asks the license file reader whether to downgrade, skip or check status.
 * It then validates or downgrades at most one configured batch of accounts per call, or throws on
 * an invalid file. Per-account queries map the account id to an MDS guid and fetch that tenant's
 * enterprise license to answer expiry, properties, edition and DB license counts. The deprecated
 * getters return fields from the license file info, or empty values when there is none.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.auth.SecurityContextHelper;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.license.AccountLicenseResourceBridge;
import com.appdynamics.controller.mds.license.EnterpriseLicenseResourceBridge;
import com.appdynamics.licensing.file.LicenseFileReader;
import com.appdynamics.licensing.file.LicenseInfo;
import com.appdynamics.licensing.file.LicenseValidationStatus;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.EnterpriseLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseModule;
import com.google.api.client.util.Lists;
import com.google.common.base.Optional;
import com.google.common.eventbus.EventBus;
import com.google.common.primitives.Ints;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.IAccountListener;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Reads the license file and validates or downgrades accounts against it.
 */
@Singleton
public class LicenseValidator implements IAccountListener {
    private static final Logger log = LoggerFactory.getLogger(LicenseValidator.class);
    //Bounds for the configured number of accounts handled per validation run.
    private static final int MIN_BATCH_ACCOUNTS_NUMBER = 10;
    private static final int MAX_BATCH_ACCOUNTS_NUMBER = 250;

    private final LicenseFileReader licenseFileReader;
    private final MdsMappingRowManager mdsMappingRowManager;
    private final EnterpriseLicenseResourceBridge enterpriseLicenseResource;
    private final LicenseModules licenseModules;
    /**
     * Holds an entry only for ids passed to accountCreated; getAccountValidator turns an unknown
     * id into a LicenseException.
     */
    private final Map<Long, AccountLicenseValidator> accountVsLicenseValidator = new ConcurrentHashMap<>();
    private final LicenseDowngradeService accountLicenseActionsService;
    private final AccountLicenseResourceBridge accountLicenseResourceBridge;
    private final SecurityContextHelper securityContextHelper;
    private final IConfigurationManagerInternal configMgr;

    @Inject
    public LicenseValidator(@Named("licenseFile") File licenseFile,
                            MdsMappingRowManager mdsMappingRowManager,
                            EnterpriseLicenseResourceBridge enterpriseLicenseResource,
                            LicenseModules licenseModules,
                            @Named("licenseEvents") EventBus licenseEventBus,
                            LicenseFileReader licenseFileReader,
                            LicenseDowngradeService accountLicenseActionsService,
                            AccountLicenseResourceBridge accountLicenseResourceBridge,
                            SecurityContextHelper securityContextHelper,
                            IConfigurationManagerInternal configMgr) {
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.enterpriseLicenseResource = enterpriseLicenseResource;
        this.licenseModules = licenseModules;
        this.licenseFileReader = licenseFileReader;
        this.accountLicenseActionsService = accountLicenseActionsService;
        this.accountLicenseResourceBridge = accountLicenseResourceBridge;
        this.securityContextHelper = securityContextHelper;
        this.configMgr = configMgr;
        licenseEventBus.register(this);
        // With no license file injected, readLicense is not called and the reader keeps whatever
        // state it already had.
        if (licenseFile != null) {
            readLicense();
        }
    }

    private void readLicense() {
        licenseFileReader.readLicense();
    }

    /**
     * @return remaining time of the license, or 0 if accounts were downgraded or there is no license file validator.
     * @throws LicenseException
     *                 - if the license file is invalid
     */
    public long validate(long currentTime) throws LicenseException {
        // When the reader's own check says so, a batch is downgraded and 0 is returned without
        // asking the reader for a validation status.
        if (licenseFileReader.doLicenseValidationCheck()) {
            downgradeAccounts();
            return 0L;
        }

        // With no validator inside the reader, nothing is validated or downgraded and 0 is
        // returned.
        if (licenseFileReader.isLicenseFileValidatorNull()) {
            return 0L;
        }

        final LicenseValidationStatus licenseValidationStatus = licenseFileReader.validate(currentTime);
        switch (licenseValidationStatus.getLicenseStatus()) {
            case Valid:
                log.info("License file is valid. Validating accounts");
                validateAccounts();
                break;
            case Expired:
                log.info("License file has expired. Downgrading accounts");
                downgradeAccounts();
                break;
            // Any status other than Valid or Expired logs and throws before any account is
            // touched, so no remaining time is returned.
            default: {
                final String message = licenseValidationStatus.getLicenseStatus().getStatus();
                log.error("License validation returned invalid status. License file is invalid (" + message + ")");
                throw new LicenseException(message, "Invalid License File");
            }
        }
        // Reached only for Valid and Expired; an expired file still returns whatever remaining
        // time the status reports.
        return licenseValidationStatus.getRemainingTime();
    }

    private List<AccountLicenseValidator> getReadyToExpireAccountLicenseValidators(final int validatorCount) {
        final List<AccountLicenseValidator> validatorList = Lists.newArrayList();
        for (final AccountLicenseValidator validator : accountVsLicenseValidator.values()) {
            // The size is checked before adding, so the list never exceeds validatorCount.
            // ConcurrentHashMap iteration order is unspecified, so which accounts form the batch
            // is not defined.
            if (validatorList.size() >= validatorCount) {
                break;
            }
            if (validator.isReadyToExpire()) {
                validatorList.add(validator);
            }
        }
        return validatorList;
    }

    private List<AccountLicenseValidator> getNotExpiredNotLiteAccountLicenseValidators(final int validatorCount) {
        final List<AccountLicenseValidator> validatorList = Lists.newArrayList();
        for (final AccountLicenseValidator validator : accountVsLicenseValidator.values()) {
            if (validatorList.size() >= validatorCount) {
                break;
            }
            if (validator.isNotExpiredNonLite()) {
                validatorList.add(validator);
            }
        }
        return validatorList;
    }

    private int getBatchAccountsNumber() {
        int batchNumber = configMgr.getLicenseValidatorAccountsBatchNumber();
        // Clamps the configured value into 10 to 250. Example: a setting of 5 becomes 10, 1000
        // becomes 250, and 100 stays 100.
        batchNumber = Math.max(MIN_BATCH_ACCOUNTS_NUMBER, batchNumber);
        batchNumber = Math.min(MAX_BATCH_ACCOUNTS_NUMBER, batchNumber);
        return batchNumber;
    }

    /**
     * Validates a batch of accounts whose license is ready to expire.
     */
    private void validateAccounts() {
        //Validate a batch of accounts where "readyToExpire" is true.
        final List<AccountLicenseValidator> batchValidators = getReadyToExpireAccountLicenseValidators(getBatchAccountsNumber());
        for (final AccountLicenseValidator validator : batchValidators) {
            validator.validate();
        }
    }

    /**
     * Performs the expired action on a batch of accounts that are neither expired nor lite.
     */
    private void downgradeAccounts() {
        // As with validation, only one batch is downgraded per call, so downgrading every eligible
        // account takes repeated validate calls.
        final List<AccountLicenseValidator> batchValidators = getNotExpiredNotLiteAccountLicenseValidators(getBatchAccountsNumber());
        for (final AccountLicenseValidator validator : batchValidators) {
            validator.performAccountExpiredAction();
        }
    }

    /**
     * Unlike the batch methods, this walks every validator in the map with no size limit.
     */
    void renewAccountValidators() {
        for (final AccountLicenseValidator validator : accountVsLicenseValidator.values()) {
            validator.renewIfNotExpired();
        }
    }

    /**
     * <p>
     * Checks if the license for an account has expired. Returns true if the license has expired, else false
     * </p>
     */
    public boolean doLicenseValidationCheck(long accountId) {
        final String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        final EnterpriseLicenseDto enterpriseLicense = enterpriseLicenseResource.getByTenantAccountId(mdsAccountId);
        // Uses the system clock rather than a caller-supplied time. An expiration date equal to
        // now already counts as expired. An account with no enterprise license is reported as not
        // expired.
        final long currentTime = System.currentTimeMillis();
        if (enterpriseLicense != null) {
            return enterpriseLicense.getExpirationDate() <= currentTime;
        }
        return false;
    }

    private AccountLicenseValidator getAccountValidator(long accountId) throws LicenseException {
        final AccountLicenseValidator accountValidator = accountVsLicenseValidator.get(accountId);
        if (accountValidator == null) {
            throw new LicenseException("Invalid account id: " + accountId, "Invalid Account");
        }
        return accountValidator;
    }

    public NameValuePair[] getLicenseProperties(long accountId) {
        doLicenseValidationCheck(accountId);

        final String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        final EnterpriseLicenseDto enterpriseLicense = enterpriseLicenseResource.getByTenantAccountId(mdsAccountId);
        // Returns null, not an empty array, when the account has no enterprise license.
        if (enterpriseLicense == null)
            return null;

        final Map<String, String> licenseProperties = enterpriseLicense.getLicenseProperties();
        final List<NameValuePair> nameValuePairs = new ArrayList<>(licenseProperties.size());
        for (Map.Entry<String, String> property : licenseProperties.entrySet()) {
            nameValuePairs.add(new NameValuePair(property.getKey(), property.getValue()));
        }

        return nameValuePairs.toArray(new NameValuePair[nameValuePairs.size()]);
    }

    @Override
    public void accountCreated(AccountEntity account) {
        log.debug("Account created: {}", account);

        // A validator for an id that already exists replaces the old one, discarding its state.
        final AccountLicenseValidator accountValidator = new AccountLicenseValidator(account,
            accountLicenseActionsService,
            accountLicenseResourceBridge,
            configMgr,
            securityContextHelper);
        accountVsLicenseValidator.put(account.getId(), accountValidator);
    }

    @Override
    public void accountUpdated(AccountEntity account) {
        try {
            // getAccountValidator's LicenseException is caught here as a ServerException and
            // rethrown unchecked, so an update for an account never created fails at runtime.
            final AccountLicenseValidator accountValidator = getAccountValidator(account.getId());
            accountValidator.updateAccountLicenseInformation(account);
        } catch (ServerException e) {
            throw new RuntimeException("This should never happen", e);
        }
    }

    @Override
    public void accountDeleted(long accountId) {
        accountVsLicenseValidator.remove(accountId);
    }

    /**
     * <p>
     * Checks if accountId is a valid account.
     * </p>
     *
     * @param accountId
     * @throws LicenseException
     *                 if account is invalid
     */
    public boolean checkAccountValidity(long accountId) throws LicenseException {

        final AccountLicenseValidator accountValidator = getAccountValidator(accountId);
        // An unknown account throws instead of returning false; a known account is valid only
        // while its validator reports the license as not expired.
        return !accountValidator.hasLicenseExpired();
    }

    /**
     * Gets the license edition for the given account
     * @param accountId
     * @return License Edition for the account
     */
    public AccountEdition getLicenseEdition(long accountId) {
        final String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        final EnterpriseLicenseDto enterpriseLicense = enterpriseLicenseResource.getByTenantAccountId(mdsAccountId);
        AccountEdition accountEdition = null;
        if (enterpriseLicense != null) {
            // PRO maps to ENTERPRISE and PRO_TRIAL to ENTERPRISE_TRIAL, whose case falls into the
            // default break and is returned below. Any other edition, or a missing enterprise
            // license, yields null.
            switch (enterpriseLicense.getEdition()) {
                case PRO:
                    return AccountEdition.ENTERPRISE;
                case PRO_TRIAL:
                    accountEdition = AccountEdition.ENTERPRISE_TRIAL;
                default:
                    break;
            }
        }
        return accountEdition;
    }

    /**
     * <p>
     * Gets the original email from the license file.
     * </p>
     *
     * @return email
     */
    @Deprecated
    public String getOriginalEmail() {
        // Returns an empty string when the reader has no license info; the same pattern is used by
        // the other deprecated getters below.
        return licenseFileReader.getLicenseInfo().isPresent() ? licenseFileReader.getLicenseInfo().get().getEmail() : "";
    }

    /**
     * <p>
     * Returns the first name of the account from the license file.
     * @return first name - As specified in the license file
     */
    @Deprecated
    public String getOriginalFirstName() {
        return licenseFileReader.getLicenseInfo().isPresent() ? licenseFileReader.getLicenseInfo().get().getFirstName() : "";
    }

    /**
     * <p>
     * Returns the last name of the account from the license file.
     * @return last name - As specified in the license file
     */
    @Deprecated
    public String getOriginalLastName() {
        return licenseFileReader.getLicenseInfo().isPresent() ? licenseFileReader.getLicenseInfo().get().getLastName() : "";
    }

    /**
     * <p>
     * Returns the company name of the account from the license file.
     * @return company name - As specified in the license file
     */
    @Deprecated
    public String getOriginalCompanyName() {
        return licenseFileReader.getLicenseInfo().isPresent() ? licenseFileReader.getLicenseInfo().get().getCompanyName() : "";
    }


    /**
     * <p>
     * Returns the number of DB Agent Licenses for the entire controller installation. Does not return a per account basis number.
     * @param accountId
     * Account Id - Not being used
     * @return number of DB Agent Licenses  - As specified in the license file
     */
    public int getNumOfDBAgentLicensesForEntireController(long accountId) {
        // The accountId argument is ignored; the count is the file-wide DB agent license number,
        // or 0 without license info.
        return licenseFileReader.getLicenseInfo().isPresent() ? licenseFileReader.getLicenseInfo().get().getNumOfDBAgentLicenses() : 0;
    }

    public int getAvailableDBCollectorLicenseCount(long accountId, int numOfDBConfigsForAccount,
                                                   int numOfDBConfigsForAllAccounts) throws LicenseException {
        final int totalLicensesForAccount;
        // The account's own cap comes from its DATABASE license module, and is 0 when the module
        // is absent.
        final Optional<AccountLicenseModule> dbMonLicense = licenseModules.get(accountId, "DATABASE");
        if (dbMonLicense.isPresent()){
            totalLicensesForAccount = Ints.checkedCast(dbMonLicense.get().getMaxNumberOfLicenses().intValue());
        } else {
            totalLicensesForAccount = 0;
        }

        // Example: the enterprise license grants 10 DB licenses, all accounts use 8 configs and
        // this account uses 3. Others then use 5, leaving 5 available, and with an account cap of
        // 4 the result is 4. If others use more than 10, availability is clamped to 0.
        int numOfDBConfigsForAllOtherAccounts = numOfDBConfigsForAllAccounts - numOfDBConfigsForAccount;
        final int totalLicensesFromLicense = getNumberOfDBLicenses(accountId);
        int licensesAvailableForCurrentAccount = totalLicensesFromLicense - numOfDBConfigsForAllOtherAccounts;
        if (licensesAvailableForCurrentAccount < 0) {
            licensesAvailableForCurrentAccount = 0;
        }

        return Math.min(licensesAvailableForCurrentAccount, totalLicensesForAccount);
    }

    private int getNumberOfDBLicenses(long accountId) {
        final String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        final EnterpriseLicenseDto enterpriseLicense = enterpriseLicenseResource.getByTenantAccountId(mdsAccountId);
        int numberOfLicenses = 0;
        if (enterpriseLicense != null) {
            // Only the DATABASE module of the enterprise license counts; no license or no such
            // module gives 0.
            LicenseModule licenseModule = enterpriseLicense.getLicenseModules().get("DATABASE");
            if (licenseModule != null) {
                numberOfLicenses += licenseModule.getMaxNumberOfLicenses().intValue();
            }
        }
        return numberOfLicenses;
    }
}
