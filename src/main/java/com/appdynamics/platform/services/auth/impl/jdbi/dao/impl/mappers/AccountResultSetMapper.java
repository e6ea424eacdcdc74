/*
 * Turns one account row into an AccountEntity: the id, name and account_id columns go to the
 * constructor, the other columns are copied through setters, and the optional columns are parsed
 * only when present.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl.mappers;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * account ResultSet Mapper
 */
public class AccountResultSetMapper implements ResultSetMapper<AccountEntity> {

    @Override
    public AccountEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
        UuidEntityId id = UuidEntityId.createEntityId(r.getString("id"), UuidEntityId.class);
        String accountGuid = r.getString("account_id");
        // account_id may be NULL, in which case the entity gets a null account id and
        // createEntityId is not called.
        UuidEntityId accountId = accountGuid == null ? null : UuidEntityId.createEntityId(accountGuid, UuidEntityId.class);

        AccountEntity entity = new AccountEntity(id, r.getString("name"), accountId);
        // getLong and getBoolean return 0 and false for SQL NULL, so a missing version,
        // modified_on or active reads as those values.
        entity.setVersion(r.getLong("version"));
        entity.setModifiedOn(r.getLong("modified_on"));
        entity.setActive(r.getBoolean("active"));
        entity.setDisplayName(r.getString("display_name"));
        entity.setDescription(r.getString("description"));
        entity.setAccessKey(r.getString("access_key"));
        entity.setEncryptionScheme(r.getString("encryption_scheme"));
        String accountSourceId = r.getString("account_source_id");
        // account_source_id and security_provider call their setters only when the column is
        // non-null; otherwise the setters are skipped.
        if (accountSourceId != null) {
            entity.setAccountSourceId(UuidEntityId.createEntityId(accountSourceId, UuidEntityId.class));
        }
        String securityProvider = r.getString("security_provider");
        if (securityProvider != null) {
            // valueOf accepts only text equal to a SecurityProviderType constant name and throws
            // IllegalArgumentException for any other value.
            entity.setSecurityProvider(Model.SecurityProviderType.valueOf(securityProvider));
        }
        entity.setControllerUrl(r.getString("controller_url"));
        entity.setGlobalAccountName(r.getString("global_account_name"));
        entity.setOauthSecretKey(r.getString("oauth_secret_key"));
        return entity;
    }
}
