/*
 * Maps LDAP configuration entities to rows of one table for the shared auth DAO SQL. The base
 * class builds every statement from the column list and natural-key condition given here. It fills
 * value parameters through bindValues and turns result rows into entities with the row mapper. The
 * natural key is account, host and port together. Soft delete stays off, so deletes remove rows
 * and the shared reads add no active filter. getConfigsForAccount runs its own query, outside the
 * shared account conditions.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.LdapConfigurationEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.LdapConfigNaturalKey;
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
 * Jdbi DAO of the LDAP configurations of the auth store (table ldap_configuration).
 */
public class JdbiLdapConfigDao extends JdbiAuthEntityDao<LdapConfigNaturalKey, LdapConfigurationEntity> {

    /**
     * Factory handed to the auth DAO module. It ties this DAO to the LDAP configuration entity
     * type id and builds a new DAO around each handle it is given.
     */
    static final DaoCreator<JdbiLdapConfigDao, Handle> CREATOR =
            new DaoCreator<JdbiLdapConfigDao, Handle>() {
                @Override
                public NameEntityId getPersistableTypeId() {
                    return AuthMetadata.LdapConfig_ENTITY_TYPE_ID;
                }

                @Override
                public JdbiLdapConfigDao createDao(IdentityAccessClient identityAccessClient,
                                        RequestContextSessionService requestContextSessionService,
                                        LifeCycleStateRecorder lifeCycleStateRecorder,
                                        Handle persistenceHandle) {
                    return new JdbiLdapConfigDao(identityAccessClient, requestContextSessionService,
                            lifeCycleStateRecorder, persistenceHandle);
                }
            };

    /**
     * Value columns written on insert and update, besides id and account_id. Every name here must
     * equal a parameter bound in bindValues and a column read by the row mapper; otherwise the
     * generated statements name a parameter that is never bound. The shared update SQL assigns
     * version as version + 1 instead of using the bound value.
     */
    private static final List<String> VALUE_COLUMNS = Arrays.asList(
            "version",
            "modified_on",
            "active",
            "secure",
            "enable_paging",
            "paging_control_type",
            "page_size",
            "host",
            "port",
            "password",
            "enable_referrals",
            "max_referral_hops",
            "bind_dn",
            "sync_interval",
            "connection_time_out",
            "last_sync_time",
            "user_query_base_dn",
            "user_query_display_name_attr",
            "user_query_email_attr",
            "user_query_filter",
            "user_query_groups_membership_attr",
            "user_query_login_attr",
            "groups_query_base_dn",
            "groups_query_description_attr",
            "groups_query_dynamic_groups_filter",
            "groups_query_dynamic_groups_member_attribute",
            "groups_query_filter",
            "groups_query_name_attr",
            "groups_query_nesting_enabled",
            "groups_query_referenced_user_membership_attr",
            "groups_query_user_membership_attr",
            "nested_groups_member_attribute",
            "encryption_scheme");

    public JdbiLdapConfigDao(IdentityAccessClient identityAccessClient,
                  RequestContextSessionService requestContextSessionService,
                  LifeCycleStateRecorder lifeCycleStateRecorder,
                  Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    /**
     * The tag table id column derived from this name is ldap_configuration_id.
     */
    @Override
    public String getMappedTableName() {
        return "ldap_configuration";
    }

    /**
     * Tags of LDAP configurations live in this table, and the shared tag read joins it through
     * ldap_configuration_id.
     */
    @Override
    protected String getTagsTableName() {
        return "ldap_configuration_tags";
    }

    @Override
    protected List<String> getValueColumns() {
        return VALUE_COLUMNS;
    }

    /**
     * Binds one named parameter per value column, in the same order as the column list. That order
     * does not matter, because binding is by name.
     */
    @Override
    protected <S extends SQLStatement<S>> S bindValues(S statement, LdapConfigurationEntity entity) {
        return statement
                .bind("version", entity.getVersion())
                .bind("modified_on", entity.getModifiedOn())
                .bind("active", entity.isActive())
                .bind("secure", entity.isSecure())
                .bind("enable_paging", entity.isEnablePaging())
                .bind("paging_control_type", entity.getPagingControlType())
                .bind("page_size", entity.getPageSize())
                .bind("host", entity.getHost())
                .bind("port", entity.getPort())
                .bind("password", entity.getPassword())
                .bind("enable_referrals", entity.isEnableReferrals())
                .bind("max_referral_hops", entity.getMaxReferralHops())
                .bind("bind_dn", entity.getBindDN())
                .bind("sync_interval", entity.getSyncInterval())
                .bind("connection_time_out", entity.getConnectionTimeOut())
                .bind("last_sync_time", entity.getLastSyncTime())
                .bind("user_query_base_dn", entity.getUserQueryBaseDN())
                .bind("user_query_display_name_attr", entity.getUserQueryDisplayNameAttr())
                .bind("user_query_email_attr", entity.getUserQueryEmailAttr())
                .bind("user_query_filter", entity.getUserQueryFilter())
                .bind("user_query_groups_membership_attr", entity.getUserQueryGroupsMembershipAttr())
                .bind("user_query_login_attr", entity.getUserQueryLoginAttr())
                .bind("groups_query_base_dn", entity.getGroupsQueryBaseDN())
                .bind("groups_query_description_attr", entity.getGroupsQueryDescriptionAttr())
                .bind("groups_query_dynamic_groups_filter", entity.getGroupsQueryDynamicGroupsFilter())
                .bind("groups_query_dynamic_groups_member_attribute", entity.getGroupsQueryDynamicGroupsMemberAttribute())
                .bind("groups_query_filter", entity.getGroupsQueryFilter())
                .bind("groups_query_name_attr", entity.getGroupsQueryNameAttr())
                .bind("groups_query_nesting_enabled", entity.isGroupsQueryNestingEnabled())
                .bind("groups_query_referenced_user_membership_attr", entity.getGroupsQueryReferencedUserMembershipAttr())
                .bind("groups_query_user_membership_attr", entity.getGroupsQueryUserMembershipAttr())
                .bind("nested_groups_member_attribute", entity.getNestedGroupsMemberAttribute())
                .bind("encryption_scheme", entity.getEncryptionScheme());
    }

    /**
     * Key parameters use key_account_id because :account_id is already taken by the shared account
     * conditions. Example: suffix _1 gives account_id = :key_account_id_1 AND host = :host_1 AND
     * port = :port_1.
     */
    @Override
    protected String getNaturalKeyCondition(String suffix) {
        return "account_id = :key_account_id" + suffix + " AND host = :host" + suffix + " AND port = :port" + suffix;
    }

    /**
     * Binds the account, host and port of the key under the suffixed names built by
     * getNaturalKeyCondition; the account id goes in exactly as the key returns it.
     */
    @Override
    protected void bindNaturalKey(Query<Map<String, Object>> query, LdapConfigNaturalKey key, String suffix) {
        query.bind("key_account_id" + suffix, key.getAccountId()).bind("host" + suffix, key.getHost()).bind("port" + suffix, key.getPort());
    }

    /**
     * Allowed-list and denied-list reads are not supported for LDAP configurations: both throw
     * IllegalStateException.
     */
    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new IllegalStateException("Not used yet.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new IllegalStateException("Not used yet.");
    }

    /**
     * Builds the entity from its id and account id, then sets every other field through its setter
     * by column name. Numeric columns read with getInt or getLong come back as 0 when the column
     * is SQL NULL, as JDBC specifies. String columns come back as null.
     */
    @Override
    protected ResultSetMapper<LdapConfigurationEntity> getResultSetMapper() {
        return new ResultSetMapper<LdapConfigurationEntity>() {
            @Override
            public LdapConfigurationEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
                UuidEntityId id = UuidEntityId.createEntityId(r.getString("id"), UuidEntityId.class);
                UuidEntityId accountId = UuidEntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
                // The constructor takes only the two ids; every other field keeps its default
                // until the setters below run.
                LdapConfigurationEntity entity = new LdapConfigurationEntity(id, accountId);
                entity.setSecure(r.getBoolean("secure"));
                entity.setEnablePaging(r.getBoolean("enable_paging"));
                entity.setPagingControlType(r.getString("paging_control_type"));
                entity.setPageSize(r.getInt("page_size"));
                entity.setHost(r.getString("host"));
                // A port stored as NULL reads as 0 here, which the natural-key lookup would then
                // compare as port 0.
                entity.setPort(r.getInt("port"));
                entity.setPassword(r.getString("password"));
                entity.setEnableReferrals(r.getBoolean("enable_referrals"));
                entity.setMaxReferralHops(r.getInt("max_referral_hops"));
                entity.setBindDN(r.getString("bind_dn"));
                entity.setSyncInterval(r.getLong("sync_interval"));
                entity.setConnectionTimeOut(r.getInt("connection_time_out"));
                entity.setLastSyncTime(r.getLong("last_sync_time"));
                entity.setUserQueryBaseDN(r.getString("user_query_base_dn"));
                entity.setUserQueryDisplayNameAttr(r.getString("user_query_display_name_attr"));
                entity.setUserQueryEmailAttr(r.getString("user_query_email_attr"));
                entity.setUserQueryFilter(r.getString("user_query_filter"));
                entity.setUserQueryGroupsMembershipAttr(r.getString("user_query_groups_membership_attr"));
                entity.setUserQueryLoginAttr(r.getString("user_query_login_attr"));
                entity.setGroupsQueryBaseDN(r.getString("groups_query_base_dn"));
                entity.setGroupsQueryDescriptionAttr(r.getString("groups_query_description_attr"));
                entity.setGroupsQueryDynamicGroupsFilter(r.getString("groups_query_dynamic_groups_filter"));
                entity.setGroupsQueryDynamicGroupsMemberAttribute(r.getString("groups_query_dynamic_groups_member_attribute"));
                entity.setGroupsQueryFilter(r.getString("groups_query_filter"));
                entity.setGroupsQueryNameAttr(r.getString("groups_query_name_attr"));
                entity.setGroupsQueryNestingEnabled(r.getBoolean("groups_query_nesting_enabled"));
                entity.setGroupsQueryReferencedUserMembershipAttr(r.getString("groups_query_referenced_user_membership_attr"));
                entity.setGroupsQueryUserMembershipAttr(r.getString("groups_query_user_membership_attr"));
                entity.setNestedGroupsMemberAttribute(r.getString("nested_groups_member_attribute"));
                entity.setEncryptionScheme(r.getString("encryption_scheme"));
                // Version, modified time and active flag are read last from the columns that the
                // shared update SQL maintains; version is raised by one on each update.
                entity.setVersion(r.getLong("version"));
                entity.setModifiedOn(r.getLong("modified_on"));
                entity.setActive(r.getBoolean("active"));
                return entity;
            }
        };
    }

    /**
     * LDAP configurations are checked for access as global configuration rather than as a type of
     * their own.
     */
    @Override
    protected AccessibleEntityType getRbacEntityType() {
        return AccessibleEntityType.GLOBAL_CONFIGURATION;
    }

    /**
     * The LDAP configurations of the given account.
     */
    public Collection<LdapConfigurationEntity> getConfigsForAccount(String accountId) {
        // Matches on account_id only, with no active filter and no root-account widening, so the
        // root account gets just its own rows. The separate parameter name config_account_id keeps
        // it apart from the shared account parameters.
        return getHandle().createQuery("SELECT * FROM ldap_configuration WHERE account_id = :config_account_id")
                .bind("config_account_id", accountId)
                .map(getResultSetMapper())
                .list();
    }
}
