/*
 * Maps SAML authentication configurations between the saml_configuration table and
 * SamlAuthenticationConfigurationEntity for the generic auth entity DAO it extends. It supplies
 * that base class with the table and tag-table names, the list of value columns, a binder that
 * writes an entity's values into a statement and a row mapper that reads them back. It also
 * supplies a natural-key condition built from the account id alone. CREATOR builds instances over
 * a JDBI Handle. getConfigsForAccount runs its own SQL on the same handle and reuses the row
 * mapper, so both read paths produce entities the same way.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.SamlAuthenticationConfigurationEntity;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Jdbi DAO of the SAML configurations of the auth store (table saml_configuration); an account has at most one.
 */
public class JdbiSamlAuthConfigDao extends JdbiAuthEntityDao<AccountAndNameNaturalKey, SamlAuthenticationConfigurationEntity> {

    /**
     * Factory that pairs the SAML configuration entity type id with a constructor call; each
     * createDao call builds a new DAO around the Handle it is given, passing the three services
     * through unchanged.
     */
    static final DaoCreator<JdbiSamlAuthConfigDao, Handle> CREATOR =
            new DaoCreator<JdbiSamlAuthConfigDao, Handle>() {
                @Override
                public NameEntityId getPersistableTypeId() {
                    return AuthMetadata.SamlAuthConfig_ENTITY_TYPE_ID;
                }

                @Override
                public JdbiSamlAuthConfigDao createDao(IdentityAccessClient identityAccessClient,
                                        RequestContextSessionService requestContextSessionService,
                                        LifeCycleStateRecorder lifeCycleStateRecorder,
                                        Handle persistenceHandle) {
                    return new JdbiSamlAuthConfigDao(identityAccessClient, requestContextSessionService,
                            lifeCycleStateRecorder, persistenceHandle);
                }
            };

    /**
     * Value columns only: id and account_id are not in this list. Every name here also appears as
     * a bind name in bindValues and as a column read by the mapper, 20 in each place, so a new
     * column has to be added in all three places and in the table.
     */
    private static final List<String> VALUE_COLUMNS = Arrays.asList(
            "version",
            "modified_on",
            "active",
            "login_url",
            "log_out_url",
            "idp_certificate",
            "saml_encryption_certificate",
            "saml_encryption_key",
            "user_name_attribute",
            "display_name_attribute",
            "email_address_attribute",
            "group_attribute_name",
            "group_attribute_type",
            "singular_group_value_delimiter",
            "singular_group_value_reg_ex",
            "group_value_in_ldap_format",
            "enable_attribute_based_access_control",
            "access_control_attribute",
            "access_control_comparison_type",
            "access_control_comparison_value");

    public JdbiSamlAuthConfigDao(IdentityAccessClient identityAccessClient,
                  RequestContextSessionService requestContextSessionService,
                  LifeCycleStateRecorder lifeCycleStateRecorder,
                  Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    @Override
    public String getMappedTableName() {
        // The same table name is hard-coded in the query of getConfigsForAccount, so a rename must
        // change both.
        return "saml_configuration";
    }

    @Override
    protected String getTagsTableName() {
        return "saml_configuration_tags";
    }

    @Override
    protected List<String> getValueColumns() {
        return VALUE_COLUMNS;
    }

    /**
     * Binds the 20 parameters named in VALUE_COLUMNS, one bind per column with the same name, and
     * returns the statement so the caller can keep chaining binds onto it.
     */
    @Override
    protected <S extends SQLStatement<S>> S bindValues(S statement, SamlAuthenticationConfigurationEntity entity) {
        return statement
                .bind("version", entity.getVersion())
                .bind("modified_on", entity.getModifiedOn())
                .bind("active", entity.isActive())
                .bind("login_url", entity.getLoginUrl())
                .bind("log_out_url", entity.getLogOutUrl())
                .bind("idp_certificate", entity.getIdpCertificate())
                .bind("saml_encryption_certificate", entity.getSamlEncryptionCertificate())
                .bind("saml_encryption_key", entity.getSamlEncryptionKey())
                .bind("user_name_attribute", entity.getUserNameAttribute())
                .bind("display_name_attribute", entity.getDisplayNameAttribute())
                .bind("email_address_attribute", entity.getEmailAddressAttribute())
                .bind("group_attribute_name", entity.getGroupAttributeName())
                .bind("group_attribute_type", entity.getGroupAttributeType())
                .bind("singular_group_value_delimiter", entity.getSingularGroupValueDelimiter())
                .bind("singular_group_value_reg_ex", entity.getSingularGroupValueRegEx())
                .bind("group_value_in_ldap_format", entity.isGroupValueInLdapFormat())
                .bind("enable_attribute_based_access_control", entity.isEnableAttributeBasedAccessControl())
                .bind("access_control_attribute", entity.getAccessControlAttribute())
                .bind("access_control_comparison_type", entity.getAccessControlComparisonType())
                .bind("access_control_comparison_value", entity.getAccessControlComparisonValue());
    }

    /**
     * Only the account id of the key is matched; the name part of AccountAndNameNaturalKey plays
     * no role. The suffix is appended to the placeholder: with suffix "_1" the condition is
     * account_id = :key_account_id_1.
     */
    @Override
    protected String getNaturalKeyCondition(String suffix) {
        return "account_id = :key_account_id" + suffix;
    }

    @Override
    protected void bindNaturalKey(Query<Map<String, Object>> query, AccountAndNameNaturalKey key, String suffix) {
        // Builds the parameter name exactly as getNaturalKeyCondition does, so both must receive
        // the same suffix; with "_1" this binds key_account_id_1 to the account's id string, and
        // any other suffix would leave the condition's placeholder unbound.
        query.bind("key_account_id" + suffix, key.getAccountId().getIdString());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new IllegalStateException("Not used yet.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new IllegalStateException("Not used yet.");
    }

    @Override
    protected ResultSetMapper<SamlAuthenticationConfigurationEntity> getResultSetMapper() {
        return new ResultSetMapper<SamlAuthenticationConfigurationEntity>() {
            @Override
            public SamlAuthenticationConfigurationEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
                UuidEntityId id = UuidEntityId.createEntityId(r.getString("id"), UuidEntityId.class);
                UuidEntityId accountId = UuidEntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
                SamlAuthenticationConfigurationEntity entity = new SamlAuthenticationConfigurationEntity(id, accountId);
                entity.setLoginUrl(r.getString("login_url"));
                entity.setLogOutUrl(r.getString("log_out_url"));
                entity.setIdpCertificate(r.getString("idp_certificate"));
                entity.setSamlEncryptionCertificate(r.getString("saml_encryption_certificate"));
                entity.setSamlEncryptionKey(r.getString("saml_encryption_key"));
                entity.setUserNameAttribute(r.getString("user_name_attribute"));
                entity.setDisplayNameAttribute(r.getString("display_name_attribute"));
                entity.setEmailAddressAttribute(r.getString("email_address_attribute"));
                entity.setGroupAttributeName(r.getString("group_attribute_name"));
                entity.setGroupAttributeType(r.getString("group_attribute_type"));
                entity.setSingularGroupValueDelimiter(r.getString("singular_group_value_delimiter"));
                entity.setSingularGroupValueRegEx(r.getString("singular_group_value_reg_ex"));
                // ResultSet.getBoolean returns false for SQL NULL, so a NULL in either flag column
                // reads as false, the same as an explicit false.
                entity.setGroupValueInLdapFormat(r.getBoolean("group_value_in_ldap_format"));
                entity.setEnableAttributeBasedAccessControl(r.getBoolean("enable_attribute_based_access_control"));
                entity.setAccessControlAttribute(r.getString("access_control_attribute"));
                entity.setAccessControlComparisonType(r.getString("access_control_comparison_type"));
                entity.setAccessControlComparisonValue(r.getString("access_control_comparison_value"));
                // getLong returns 0 for SQL NULL, so a missing version or modified_on comes back
                // as 0 rather than null.
                entity.setVersion(r.getLong("version"));
                entity.setModifiedOn(r.getLong("modified_on"));
                entity.setActive(r.getBoolean("active"));
                return entity;
            }
        };
    }

    @Override
    protected AccessibleEntityType getRbacEntityType() {
        // SAML configurations are classed as GLOBAL_CONFIGURATION for RBAC, not as an entity type
        // of their own.
        return AccessibleEntityType.GLOBAL_CONFIGURATION;
    }

    /**
     * The SAML configurations of the given account.
     */
    public Collection<SamlAuthenticationConfigurationEntity> getConfigsForAccount(String accountId) {
        // Only account_id filters the rows: inactive configurations are returned too, and no other
        // account or RBAC condition is added here. The account id is taken as a raw string and
        // bound under its own parameter name. An account without a configuration yields an empty
        // list.
        return getHandle().createQuery("SELECT * FROM saml_configuration WHERE account_id = :config_account_id")
                .bind("config_account_id", accountId)
                .map(getResultSetMapper())
                .list();
    }
}
