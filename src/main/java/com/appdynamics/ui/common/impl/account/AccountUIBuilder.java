package com.appdynamics.ui.common.impl.account;

import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.appdynamics.ui.common.api.account.AccountUI;
import com.appdynamics.ui.common.api.account.EUMLicenseUsageUI;
import com.fenvetra.ee.controller.api.constants.AuthUtil;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.google.common.base.Optional;

/**
 * Builds the UI view of an account: the account, its configuration properties, whether it is the
 * system account and, when set, the EUM license terms of its browser and mobile RUM modules.
 */
public class AccountUIBuilder {

    private final Account account;
    private final NameValuePair[] configurationProperties;
    private EUMLicenseUsageUI eumLicenseUsage;

    public AccountUIBuilder(Account account, NameValuePair[] configurationProperties) {
        this.account = account;
        this.configurationProperties = configurationProperties;
    }

    /**
     * Takes the license type, units, overage allowance and trial end of the browser RUM and mobile
     * RUM modules of the account; an absent module leaves its terms unset.
     */
    public AccountUIBuilder setEUMLicenseTerms(Optional<AccountLicenseModule> webModule, Optional<AccountLicenseModule> mobileModule) {
        EUMLicenseUsageUI usage = new EUMLicenseUsageUI();
        if (webModule.isPresent()) {
            AccountLicenseModule web = webModule.get();
            usage.setLicenseType(web.getEdition().name());
            usage.setLicenseUnits((long) web.getNumberOfLicenses());
            usage.setLicenseAllowsOverages(allowsOverages(web));
            if (web.getEdition() == LicenseEdition.PRO_TRIAL) {
                usage.setWebTrialExpirationDate(web.getExpirationDate());
            }
        }
        if (mobileModule.isPresent()) {
            AccountLicenseModule mobile = mobileModule.get();
            usage.setMobileLicenseType(mobile.getEdition().name());
            usage.setMobileLicenseUnits((long) mobile.getNumberOfLicenses());
            usage.setMobileLicenseAllowsOverages(allowsOverages(mobile));
            if (mobile.getEdition() == LicenseEdition.PRO_TRIAL) {
                usage.setMobileTrialExpirationDate(mobile.getExpirationDate());
            }
        }
        this.eumLicenseUsage = usage;
        return this;
    }

    public AccountUI build() {
        AccountUI accountUI = new AccountUI();
        accountUI.setAccount(account);
        accountUI.setConfigurationProperties(configurationProperties);
        accountUI.setSystemAccount(account != null && AuthUtil.SYSTEM_ACCOUNT_NAME.equals(account.getName()));
        if (eumLicenseUsage != null) {
            accountUI.setEumLicenseUsage(eumLicenseUsage);
        }
        return accountUI;
    }

    /**
     * A module may go over its licensed units when its maximum is above them.
     */
    private static boolean allowsOverages(AccountLicenseModule module) {
        return module.getMaxNumberOfLicenses() != null && module.getMaxNumberOfLicenses() > module.getNumberOfLicenses();
    }
}
