/*
 * Checks an agent access key for a named account. The account is looked up in the inherited
 * metadata cache and, if found, its key is passed as a UUID to the license rule resource bridge
 * inside RequestOrigin.runAsTimer.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.controller.mds.license.LicenseRuleResourceBridge;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestOrigin;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.services.model.ILicenseRuleManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;

import java.util.UUID;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements license rule manager endpoints.
 */
@Stateless
@Local(ILicenseRuleManager.class)
@Interceptors({GuiceInterceptor.class})
public class LicenseRuleManagerBean extends AControllerSessionBean implements ILicenseRuleManager {
    private static final Logger log = LoggerFactory.getLogger(LicenseRuleManagerBean.class);

    @Inject
    private LicenseRuleResourceBridge licenseRuleResourceBridge;

    @Override
    public boolean authenticate(String accountName, String agentAccessKey) {
        AccountProto.Account account = metadataCache.getAccountByName(accountName);

        if (account == null) {
            log.info("Account not found: " + accountName);
            return false;
        }

        return (boolean) RequestOrigin.runAsTimer(() -> {
            UUID mdsAccountId = UUID.fromString(account.getKey());
            return licenseRuleResourceBridge.authenticate(mdsAccountId, agentAccessKey);
        });
    }

}
