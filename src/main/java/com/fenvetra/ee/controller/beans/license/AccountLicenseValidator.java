/*
 * Caches an account's edition, expiration time and expired flag, and decides what happens once
 * that time passes. The constructor and updateAccountLicenseInformation copy state from an
 * AccountEntity. validate asks isReadyToExpire and, if it is true, calls
 * performAccountExpiredAction. That action marks an ENTERPRISE account expired, or downgrades an
 * ENTERPRISE_TRIAL account to LITE through LicenseDowngradeService and, if configured,
 * AgentReregistrationHelper. hasLicenseExpired then reports the cached flag. The edition,
 * expiration and flag fields are volatile, so a write by one thread is seen by readers on other
 * threads.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.auth.SecurityContextHelper;
import com.appdynamics.controller.mds.license.AccountLicenseResourceBridge;
import com.appdynamics.controller.mds.license.LicenseModuleHelper;
import com.appdynamics.platform.services.license.dto.AccountLicenseDto;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountLicenseValidator {

    private static final Logger log = LoggerFactory.getLogger(AccountLicenseValidator.class);

    private String accountName;
    private Long accountId;

    private volatile AccountEdition accountEditionType;
    private volatile long accountExpirationDate;
    /**
     * Set from the entity and by performAccountExpiredAction for ENTERPRISE; cleared by a trial
     * downgrade, renewIfNotExpired or setExpired.
     */
    private volatile boolean expired = false;

    private final LicenseDowngradeService licenseDowngradeService;
    private final AccountLicenseResourceBridge accountLicenseResourceBridge;
    private final IConfigurationManagerInternal configMgr;
    private SecurityContextHelper securityContextHelper;

    /**
     * Only copies the entity's fields; unlike updateAccountLicenseInformation, it writes nothing
     * to the account license record.
     */
    public AccountLicenseValidator(AccountEntity account,
                                   LicenseDowngradeService licenseDowngradeService,
                                   AccountLicenseResourceBridge accountLicenseResourceBridge,
                                   IConfigurationManagerInternal configMgr,
                                   SecurityContextHelper securityContextHelper) {
        this.licenseDowngradeService = licenseDowngradeService;
        this.accountLicenseResourceBridge = accountLicenseResourceBridge;
        this.configMgr = configMgr;
        this.securityContextHelper = securityContextHelper;
        updateAccount(account);
    }

    /**
     * Refreshes the cached state, then pushes the entity's expiration date and edition to the
     * stored account license record.
     */
    public void updateAccountLicenseInformation(AccountEntity account){
        updateAccount(account);
        updateAccountLicense(account);
    }

    private void updateAccount(AccountEntity account) {
        this.accountName = account.getName();
        this.accountId = account.getId();
        this.accountEditionType = account.getEdition();
        this.accountExpirationDate = account.getExpirationDate();
        this.expired = account.isExpired();
    }

    private void updateAccountLicense(AccountEntity account) {
        // Lookup and write run as the system identity; if no record exists for the account key,
        // nothing is created, and the lambda's null result is unused.
        securityContextHelper.runAsSystem(() -> {
            AccountLicenseDto accountLicenseDto = accountLicenseResourceBridge.getByTenantAccountId(account.getKey());
            if (accountLicenseDto != null) {
                accountLicenseDto.setExpirationDate(account.getExpirationDate());
                accountLicenseDto.setEdition(LicenseModuleHelper.toLicenseModuleEdition(account.getEdition()));
                accountLicenseResourceBridge.createOrUpdate(accountLicenseDto);
            }
            return null;
        });
    }

    /**
     * LITE and ENTERPRISE_TRIAL accounts just return the flag, which may be true; any other
     * edition throws LicenseException once expired, so on that path a normal return is always
     * false.
     */
    public boolean hasLicenseExpired() throws LicenseException {
        if (accountEditionType == AccountEdition.LITE || accountEditionType == AccountEdition.ENTERPRISE_TRIAL) {
            return expired;
        } else if (expired) {
            throw new LicenseException("Account has expired", "Account Expired");
        } else {
            return expired;
        }
    }

    /**
     * An ENTERPRISE account already flagged expired is never ready again, so validate does not
     * repeat the action. Otherwise a non-system account is ready only when the current time is
     * strictly greater than the cached expiration: with expiration 1000, time 1001 gives true and
     * time 1000 gives false.
     */
    public boolean isReadyToExpire() {
        boolean isReadyToExpire;
        if(accountEditionType == AccountEdition.ENTERPRISE && expired) {
            isReadyToExpire = false;
        } else {
            isReadyToExpire = !isSystemAccount() && ClockUtils.getCurrentTime() > accountExpirationDate;
        }

        if (log.isDebugEnabled()) {
            log.debug("Account {} is {} to expire. expired: {}; expiration date: {}",
                    accountName, isReadyToExpire ? "ready" : "not ready", expired, accountExpirationDate);
        }
        return isReadyToExpire;
    }

    public void validate() {
        if(isReadyToExpire()) {
            performAccountExpiredAction();
        }
    }

    /**
     * Re-checks the system account, so direct callers that skip isReadyToExpire still leave it
     * untouched.
     */
    void performAccountExpiredAction() {
        if (isSystemAccount()) {
            return;
        }

        // accountEditionType must be non-null here, since switching on null throws
        // NullPointerException.
        switch (accountEditionType) {
            case ENTERPRISE:
                expired = true;
                break;
            case ENTERPRISE_TRIAL:
                downgradeEnterpriseTrialAccount();
                break;
            case LITE:
                //nothing to do; lite can't expire
                break;
            default:
                // Any other edition only logs and leaves state unchanged, so each later validate
                // call logs again.
                log.error("Account " + accountName + " has incorrect account edition."); // shouldn't happen
        }
    }

    /**
     * Downgrade account license in the database and in this validator's state.
     */
    private void downgradeEnterpriseTrialAccount() {
        // The cached edition, expiration and flag are set to LITE values around the database
        // downgrade, which logs its own failures rather than throwing them, so the validator ends
        // up LITE either way.
        accountEditionType = AccountEdition.LITE;
        licenseDowngradeService.downgradeToLiteInDB(accountId, accountName);
        // Same constant the downgrade service writes as the LITE expiration, so cache and stored
        // account agree.
        accountExpirationDate = 2145916800000L;
        expired = false;

        // Agent reset is optional, and any failure there, including building the helper, is only
        // logged, so it never undoes the downgrade.
        if (configMgr.isTrialLicenseDowngradeResetAgentEnabled()) {
            try {
                AgentReregistrationHelper agentReregistrationHelper = new AgentReregistrationHelper();
                agentReregistrationHelper.resetAgents(accountId, accountName);
            } catch (Exception e) {
                log.warn("Failed to reset agents for account " + accountName, e);
            }
        }
    }

    /**
     * True for a non-system account that is not flagged expired and is not LITE, so an unexpired
     * ENTERPRISE_TRIAL counts.
     */
    boolean isNotExpiredNonLite(){
        return !isSystemAccount() && !expired && accountEditionType != AccountEdition.LITE;
    }

    private boolean isSystemAccount() {
        // Comparison ignores case, so "System" or "SYSTEM" also count; accountName must be
        // non-null.
        return accountName.equalsIgnoreCase("system");
    }

    /**
     * Only clears the flag, and only while the current time is before the cached expiration; it
     * never sets it.
     */
    void renewIfNotExpired() {
        if (ClockUtils.getCurrentTime() < accountExpirationDate) {
            expired = false;
        }
    }

    /**
     * FOR UNIT TEST ONLY
     */
    @VisibleForTesting
    public void setExpired(boolean expired) {
        this.expired = expired;
    }

}
