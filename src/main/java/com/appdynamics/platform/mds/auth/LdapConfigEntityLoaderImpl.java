/*
 * Resolves LDAP configurations through the account that owns them. Each lookup asks the account
 * DAO for the account tied to an LDAP config id, then reads either the configuration or the
 * account's own data from that entity.
 */
package com.appdynamics.platform.mds.auth;

import com.appdynamics.controller.mds.auth.LdapConfigEntityLoader;
import com.appdynamics.controller.mds.base.BaseEntityLoader;
import com.appdynamics.platform.apm.db.AccountDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.Collection;
import java.util.Optional;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class LdapConfigEntityLoaderImpl extends BaseEntityLoader implements LdapConfigEntityLoader {

    private AccountDao accountDao ;

    @Inject
    public LdapConfigEntityLoaderImpl(AccountDao dao) {
        this.accountDao = dao;
    }

    /**
     * Returns null when no account is linked to the id; otherwise it converts the owning account's
     * LDAP configuration to its DTO.
     */
    @Override
    public LDAPConfiguration getById(long controllerId) {
        Optional<AccountEntity> account = accountDao.getAccountForLdapConfig(controllerId);
        if (account.isPresent()) {
            return account.get().getLdapConfiguration().toDTO();
        }
        return null;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public String getMdsAccountIdForEntity(long controllerId) {
        LDAPConfiguration ldapConfiguration = getById(controllerId);
        if (ldapConfiguration == null) {
            return null;
        }
        // A second DAO lookup, keyed by the id read back from the DTO, fetches the owning account
        // whose name and key build the MDS account id.
        Optional<AccountEntity> accountEntity= accountDao.getAccountForLdapConfig(ldapConfiguration.getId());
        AccountEntity account = accountEntity.orElse(null);
        return (account == null? null : getMdsAccountId(account.getName(), account.getName(), account.getKey()));
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public Collection<Long> getAllIds() {
        return accountDao.getAllLDAPConfigs();
    }

    /**
     * Returns 0 instead of throwing when no account is linked to the LDAP config id.
     */
    public long getAccountIdForLdapConfigId(long ldapConfigId) {
        Optional<AccountEntity> account = accountDao.getAccountForLdapConfig(ldapConfigId);
        return (account.isPresent()? account.get().getId() : 0);
    }
}
