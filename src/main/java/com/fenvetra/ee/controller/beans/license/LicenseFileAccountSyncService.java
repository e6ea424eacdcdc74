package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.licensing.file.LicenseInfo;
import com.appdynamics.licensing.model.AccountLicenseModuleBuilder;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies license file information to the account, if necessary.
 */
public class LicenseFileAccountSyncService {
    
    private static final Logger logger = Logger.getLogger(LicenseFileAccountSyncService.class.getName());

    private final IConfigurationManagerInternal configurationManager;
    private final IAccountManagerInternal accountManager;
    private final LicenseModules licenseModules;

    @Inject
    public LicenseFileAccountSyncService(IConfigurationManagerInternal configurationManager,
                                         IAccountManagerInternal accountManager,
                                         LicenseModules licenseModules) {
        this.configurationManager = configurationManager;
        this.accountManager = accountManager;
        this.licenseModules = licenseModules;
    }
    
    /**
     * Copy license info from the file to the account if copying is necessary
     */
    public void copyLicenseFilePropertiesToAccountIfNecessary(LicenseInfo licenseInfo) throws ServerException {
        
        //don't try to populate account with license file information if we don't need to
        if (isCopyingLicenseFilePropertiesToAccountNecessary()) {
            // Null here means the single-tenant "customer1" account is missing. In multi-tenant
            // mode it means no non-system account was found, because the check above has already
            // ruled out initialized ones.
            Account accountToCopyTo = findAccountToCopyTo();
            if (accountToCopyTo == null) {
                throw new IllegalStateException("No account found for copying license file to");
            }

            logger.log(Level.FINE,
                    "ID000268 Attempting to copy license file info to account:{0}",
                    accountToCopyTo.getName());

            copyLicenseFilePropertiesToAccount(accountToCopyTo, licenseInfo);
            logger.info("ID000269 Copied license file properties to " + accountToCopyTo.getName());
        }
    }

    private Account findAccountToCopyTo() throws ServerException {
        Account accountToCopyTo;
        if (configurationManager.isControllerMultiTenant()) {
            accountToCopyTo = getAccountToCopyToForMultiTenantController();
        } else {
            // A single-tenant controller always copies to the account named "customer1".
            accountToCopyTo = accountManager.getAccountByNameInternal("customer1", false);
        }
        return accountToCopyTo;
    }

    /**
     * In the case of a multi-tenancy controller with more than one user account, or where a
     * user account has already been initialized with licenses from the license file, return false.
     * In case of a single-tenant controller return true.
     */
    boolean isCopyingLicenseFilePropertiesToAccountNecessary() throws ServerException {
        if (!configurationManager.isControllerMultiTenant()) {
            return true;
        }

        // Fetching three accounts is enough to tell whether more than two exist, without loading
        // them all.
        int limit = 3;
        List<AccountEntity> accounts = accountManager.getAccountEntitiesInternal(limit);
        //if there are more than 2 accounts (system and 1 other) then don't copy
        if (accounts.size() > 2) {
            logger.info("Should not copy license file info to an account because controller is " +
                    "MultiTenant and more than 1 user account");
            return false;
        }
        for(AccountEntity account : accounts) {
            // This "system" match is case-sensitive.
            if (!"system".equals(account.getName())
                    && account.isInitializedWithLicenses()) {
                //if you get here, then it means that this account has already been copied to
                //so don't copy again!  Also don't copy to a different account.
                //the decision to copy or not is binary.
                logger.info("Should not copy license file info to an account because controller is " +
                        "MultiTenant and account has previously been copied");
                return false;
            }
        }

        return true;
    }

    /**
     * Only the first non-system account in fetch order is considered. It returns null if that
     * account is already initialized. The initialized flag is set in memory only;
     * copyLicenseFilePropertiesToAccount persists it through updateAccountInternal.
     */
    private Account getAccountToCopyToForMultiTenantController() throws ServerException {
        int limit = 3;
        List<AccountEntity> accounts = accountManager.getAccountEntitiesInternal(limit);

        Account accountToCopyTo = null;
        for(AccountEntity account : accounts) {
            //skip system account
            if (account.getName().equals("system"))
                continue;

            Account acc = accountManager.getAccountByNameInternal(account.getName());

            //if the system has determined you're not initialized,
            //it means that it hasn't copied the license file info to you yet
            //so mark it as being initialized, so you don't get
            //populated with data from the license file again.
            if (!acc.isInitializedWithLicenses()) {
                accountToCopyTo = acc;
                acc.setInitializedWithLicenses(true);
            }
            break;
        }
        return accountToCopyTo;
    }    

    /**
     * Module writes happen before the account update. If a module write throws ServerException,
     * the account, including its initialized flag, is never saved, so the next call still finds
     * copying necessary.
     */
    private void copyLicenseFilePropertiesToAccount(Account accountToCopyTo, LicenseInfo licenseInfo) throws ServerException {
        populateAccountFromLicenseInfo(accountToCopyTo, licenseInfo);

        populateAccountWithLicenseModuleProperties(accountToCopyTo, licenseInfo);

        accountManager.updateAccountInternal(accountToCopyTo);

        logger.log(Level.INFO,
                "ID000269 Copied the license properties into the account: [" +
                        accountToCopyTo.getName() + "]");
    }

    /**
     * Edition, expiry date, email and company name are always overwritten. The EUM fields are left
     * alone only for a legacy EUM account when the file has no cloud key.
     */
    void populateAccountFromLicenseInfo(Account account, LicenseInfo licenseInfo) {
        if(!checkForLegacyEUMInformation(account, licenseInfo)){
            account.setEumAccountName(licenseInfo.getEumAccountName());
            account.setEumCloudLicenseKey(licenseInfo.getEumCloudLicenseKey());
            // fall back to the cloud license key when no event service key is given
            String eumEventServiceKey = licenseInfo.getEumEventServiceKey();
            // For example, a file with a cloud key but no event service key stores the cloud key
            // in both fields.
            if(eumEventServiceKey == null) {
                eumEventServiceKey = licenseInfo.getEumCloudLicenseKey();
            }
            account.setEumEventServiceKey(eumEventServiceKey);
        }

        account.setEdition(licenseInfo.getEdition());
        account.setExpirationDate(licenseInfo.getExpirationDate());
        account.setOriginalEmail(licenseInfo.getEmail());
        account.setOriginalCompanyName(licenseInfo.getCompanyName());
    }

    private boolean checkForLegacyEUMInformation(Account account, LicenseInfo licenseInfo){
        boolean hasLegacyInfo = account.isLegacyEUMAccount() && licenseInfo.getEumCloudLicenseKey() == null;
        if(hasLegacyInfo){
            logger.info("Account is a Legacy EUM Account i.e. has 'EUM License Key' but no 'EUM Account Name' "
                            + "and License File doesn't have EUM License Details. "
                            + "Skipped 'populateAccountFromLicenseInfo' ");
        }
        return hasLegacyInfo;
    }

    private void populateAccountWithLicenseModuleProperties(Account account,
                                                            LicenseInfo licenseInfo) throws ServerException {

        // Every module type is visited, so a type absent from the file is deleted from the
        // account.
        for (LicenseModuleType licenseModuleType : com.appdynamics.platform.services.license.dto.LicenseModuleType.values()) {
            setPropertiesFromLicenseFile(account, licenseInfo, licenseModuleType);
        }
    }

    private void setPropertiesFromLicenseFile(Account account, LicenseInfo licenseInfo,
                                              LicenseModuleType licenseModuleType) throws ServerException {
        Optional<AccountLicenseModule> licenseModule = licenseInfo.getLicenseModule(licenseModuleType);
        long accountId = account.getId();
        // A module present with zero or fewer licenses is treated as absent and deleted.
        if (licenseModule.isPresent() && licenseModule.get().getNumberOfLicenses() > 0) {
            AccountLicenseModule licenseModuleToPersist = new AccountLicenseModuleBuilder()
                    .licenseModule(licenseModule.get())
                    .create();
            licenseModules.createOrUpdate(accountId, licenseModuleToPersist);
        } else {
            licenseModules.delete(accountId, licenseModuleType.name());
        }
    }

}
