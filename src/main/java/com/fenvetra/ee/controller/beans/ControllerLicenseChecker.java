/*
 * Process-wide singleton that wraps a LicenseValidator taken from the Guice injector. When it is
 * constructed, it validates the license once against the current clock and logs an expiry warning
 * or an expiring-soon warning. The per-account methods pass straight through to the validator,
 * with one exception: the DB collector license count returns a fixed value while testMode is set.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.license.LicenseValidator;
import com.fenvetra.ee.controller.entity.AccountEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerLicenseChecker {
    private static final Logger log = LoggerFactory.getLogger(ControllerLicenseChecker.class);
    private final LicenseValidator validator;
    /**
     * Created eagerly when the class initializes, so the Guice injector must be ready before first
     * use. log is declared above this field so that it is already set when the constructor's
     * process call logs.
     */
    private static final ControllerLicenseChecker instance = new ControllerLicenseChecker();

    /**
     * When true, getAvailableDBCollectorLicenseCount returns the field below instead of asking the
     * validator.
     */
    @Deprecated
    public boolean testMode = false;
    @Deprecated
    public int DB_AGENT_AVAILABLE_LICENSE_COUNT_TEST_MODE = 0;

    public static ControllerLicenseChecker getInstance() {
        return instance;
    }

    private ControllerLicenseChecker() {
        // validator must be assigned before process runs, because process calls it.
        this.validator = GuiceEJBInjectorHolder.getInjector().getInstance(LicenseValidator.class);
        process();
    }

    /**
     * A ServerException is logged and swallowed, so a failed validation never prevents the
     * singleton from being built.
     */
    void process() {
        try {
            log.info("Validating license");
            // The validator returns the remaining license time in milliseconds.
            long remainingTime = this.validator.validate(System.currentTimeMillis());
            // Zero or less counts as expired. The next branch warns below 432,000,000 ms (5 days);
            // that product still fits in an int.
            if (remainingTime <= 0) {
                log.warn("License has expired, please renew the license");
            } else if (remainingTime < 1000 * 60 * 60 * 24 * 5) { // days * hours * minutes * seconds * milliseconds.
                // 5 days is the warning period.
                log.warn("License is about to expire in {}. Please renew the license", new DayHourMinute(remainingTime));
            }
            log.info("License validation completed");
        } catch (ServerException e) {
            log.error(e.getMessage(), e);
        }
    }

    @VisibleForTesting
    public void reset() {
        // Repeats the validation and logging only; the same validator instance is kept.
        process();
    }

    public boolean doLicenseValidationCheck(long accountId) throws LicenseException {
        return this.validator.doLicenseValidationCheck(accountId);
    }

    public boolean hasDBAgentLicense(long accountId) {
        // True when at least one DB agent license exists.
        return this.validator.getNumOfDBAgentLicensesForEntireController(accountId) > 0;
    }

    public int getAvailableDBCollectorLicenseCount(long accountId, int numOfDBConfigsForAccount, int numOfDBConfigsForAllAccounts) throws LicenseException {
        // Skips the validator entirely while testMode is on.
        if (testMode) {
            return DB_AGENT_AVAILABLE_LICENSE_COUNT_TEST_MODE;
        } else {
            return this.validator.getAvailableDBCollectorLicenseCount(accountId, numOfDBConfigsForAccount, numOfDBConfigsForAllAccounts);
        }
    }

    public boolean checkAccountValidity(long accountId) throws LicenseException {
        return this.validator.checkAccountValidity(accountId);
    }


    public NameValuePair[] getLicenseProperties(long accountId) {
        return this.validator.getLicenseProperties(accountId);
    }

    public void accountCreated(AccountEntity account) {
        this.validator.accountCreated(account);
    }

    public void accountUpdated(AccountEntity account) {
        this.validator.accountUpdated(account);
    }

    public void accountDeleted(long accountId) {
        this.validator.accountDeleted(accountId);
    }

    public AccountEdition getAccountEdition(long accountId) {
        return this.validator.getLicenseEdition(accountId);
    }

    public boolean isEnterpriseEdition(long accountId) {
        // A null edition yields false. Only the two enterprise editions count.
        AccountEdition edition = this.validator.getLicenseEdition(accountId);
        return edition != null &&
                (edition == AccountEdition.ENTERPRISE || edition ==  AccountEdition.ENTERPRISE_TRIAL);
    }

    @Deprecated
    public String getOriginalEmail() {
        return this.validator.getOriginalEmail();
    }

    @Deprecated
    public String getOriginalFirstName() {
        return this.validator.getOriginalFirstName();
    }

    @Deprecated
    public String getOriginalLastName() {
        return this.validator.getOriginalLastName();
    }

    @Deprecated
    public String getOriginalCompanyName() {
        return this.validator.getOriginalCompanyName();
    }

    /**
     * Splits a millisecond duration into whole days, hours and minutes for the expiry warning;
     * leftover seconds are dropped. For example, 183,750,000 ms gives 2 days, 3 hours, 2 minutes.
     */
    private static class DayHourMinute {
        private final long days;
        private final long hours;
        private final long minutes;

        DayHourMinute(long millis) {
            // Integer division keeps whole days; the remainder then feeds the hour step, and that
            // remainder feeds the minute step.
            days = millis / (1000 * 60 * 60 * 24);
            long reminder = millis % (1000 * 60 * 60 * 24);
            hours = reminder / (1000 * 60 * 60);
            reminder = reminder % (1000 * 60 * 60);
            minutes = reminder / (1000 * 60);
        }

        @Override
        public String toString() {
            // SLF4J calls this when it fills the {} placeholder in the warning.
            return days + " days, " + hours + " hours, " + minutes + " minutes";
        }
    }
}
