/*
 * An ILicenseUsageSource that gets an account's EUM license usage by delegating to the EUM cloud
 * manager bean.
 */
package com.appdynamics.licensing;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;

import java.util.Collection;

import javax.ejb.EJB;

@Singleton
public class EumLicenseUsageSource implements ILicenseUsageSource {

    @EJB
    protected IEUMCloudManagerInternal eumCloudManager = ContextImpl.getInstance().getGlobalBeanInstance(IEUMCloudManagerInternal.class);

    @Inject
    public EumLicenseUsageSource() {
    }

    @Override
    public Collection<LicenseUsage> getLicenseUsage(Account account) {
        // Returns the manager's collection for the account directly, with no copy or filtering.
        return eumCloudManager.getEumLicenseUsage(account);
    }
}
