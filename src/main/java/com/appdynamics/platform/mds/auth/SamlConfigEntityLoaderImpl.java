/*
 * Resolves SAML authentication configurations through the account that owns them. Each lookup asks
 * the account DAO for the account tied to a SAML config id, then reads either the configuration or
 * the account's own data from that entity.
 */
package com.appdynamics.platform.mds.auth;

import com.appdynamics.controller.mds.auth.SamlConfigEntityLoader;
import com.appdynamics.controller.mds.base.BaseEntityLoader;
import com.appdynamics.platform.apm.db.AccountDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.Collection;
import java.util.Optional;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class SamlConfigEntityLoaderImpl extends BaseEntityLoader implements SamlConfigEntityLoader {

    private AccountDao accountDao ;

    @Inject
    public SamlConfigEntityLoaderImpl(AccountDao dao) {
        this.accountDao = dao;
    }

    /**
     * Returns null when no account is linked to the id; otherwise it converts the owning account's
     * SAML configuration to its DTO.
     */
    @Override
    public SAMLAuthenticationConfig getById(long controllerId) {
        Optional<AccountEntity> account = accountDao.getAccountForSamlConfig(controllerId);
        if (account.isPresent()) {
            return account.get().getSamlAuthenticationConfig().toDTO();
        }
        return null;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public String getMdsAccountIdForEntity(long controllerId) {
        SAMLAuthenticationConfig samlConfiguration = getById(controllerId);
        if (samlConfiguration == null) {
            return null;
        }
        // A second DAO lookup, keyed by the id read back from the DTO, fetches the owning account
        // whose name and key build the MDS account id.
        Optional<AccountEntity> accountEntity = accountDao.getAccountForSamlConfig(samlConfiguration.getId());
        AccountEntity account = accountEntity.orElse(null);
        return (account == null? null : getMdsAccountId(account.getName(), account.getName(), account.getKey()));
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public Collection<Long> getAllIds() {
        return accountDao.getAllSAMLConfigs();
    }

    /**
     * Returns 0 instead of throwing when no account is linked to the SAML config id.
     */
    public long getAccountIdForSamlConfigId(long samlConfigId) {
        Optional<AccountEntity> account = accountDao.getAccountForSamlConfig(samlConfigId);
        return (account.isPresent()? account.get().getId() : 0);
    }
}
