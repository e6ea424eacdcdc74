/*
 * Reads account data through JPQL and native SQL queries: id and name lookups, grouping components
 * by account, configuration rows, purge-state checks, LDAP and SAML links, and accounts with EUM
 * enabled. Every query runs on an EntityManager taken from the injected provider, either directly
 * or via getEntityManager. A miss is reported as a -1 sentinel, a null or an empty Optional,
 * depending on the method. As a metered entity DAO it counts non-deleted accounts, and only for a
 * controller-wide scope.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.limits.EntityState;
import com.appdynamics.limits.MeteredEntityDao;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.entity.AccountConfigurationEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

@Singleton
public class AccountDao extends JPADao<Long, AccountEntity> implements MeteredEntityDao{

    private static final Logger logger = Logger.getLogger(AccountDao.class.getName());

    /**
     * Each row is an account id followed by a component id; getAccountIdVsComponentIds reads them
     * in that order.
     */
    private static final String FIND_ACCOUNTS_FOR_COMPONENTS =
        "select a.id, e.id from ApplicationComponentEntity e join e.application.account a where e.id in (:componentIds)";
    private static final String FIND_ID_BY_ACCOUNT_KEY =
        "select e.id from AccountEntity e where e.accountKey = :accountKey";
    private static final String FIND_ACCOUNT_NAME_BY_ID =
        "select e.name from AccountEntity e where e.id = :accountId";
    /**
     * Native SQL against the account table; rows are mapped through the AccountEntity class passed
     * to createNativeQuery.
     */
    private static final String FIND_BY_ACCOUNT_KEY =
        "select * from account e where account_key = :accountKey";
    private static final String FIND_NON_DELETED_ID_BY_NAME =
        "select e.id from AccountEntity e where e.name = :accountName and e.deleted = false";
    private static final String FIND_ALL_ACTIVE_ACCOUNT_IDS =
        "select e.id from AccountEntity e where e.deleted = false";
    private static final String GET_ENCRYPTION_SCHEME_BY_ACCOUNT_NAME =
        "select encryption_scheme from account where name = :name";
    private static final String GET_CONFIGURATION_BY_ACCOUNT =
        "select * from account_configuration e where e.account_id IN (:accountIds)";

    /**
     * This query and the next split deleted accounts by the markedForPurge flag: set here, clear
     * in the next.
     */
    private final static String GET_ACCOUNT_BY_ID_DELETED_AND_MARKED_FOR_PURGE =
        "select e from AccountEntity e where e.id = :accountId and e.deleted = true and e.markedForPurge = true ";

    private final static String CHECK_ACCOUNT_ID_DELETED_AND_NOT_MARKED_FOR_PURGE =
        "select e.id from AccountEntity e where e.id = :accountId and e.deleted = true and e.markedForPurge = false ";

    private final static String FIND_DELETED_AND_PURGE_MARKED_AND_WITHOUT_ERROR_ACCOUNTS =
        "select e.id from AccountEntity e where e.deleted = true AND e.markedForPurge = true AND e.purgeErrorOccurred = false";

    private final static String FIND_DELETED_AND_PURGE_MARKED_ACCOUNT_FOR_APPLICATION =
        "select e.account from ApplicationEntity e where e.id = :applicationId and e.account.deleted = true and e.account.markedForPurge = true";

    private final static String FIND_ACCOUNT_FOR_APPLICATION_BY_ID =
        "select e.account from ApplicationEntity e where e.id = :applicationId";

    private final static String FIND_ACCOUNT_FOR_LDAP_CONFIG_BY_ID =
        "select e from AccountEntity e where e.ldapConfiguration.id = :ldap_configuration_id";

    /**
     * Native SQL whose join condition sits in the WHERE clause, so only configurations linked from
     * non-deleted accounts are listed.
     */
    private final static String GET_ALL_LDAP_CONFIG_IDS =
        "select l.id from ldap_configuration l join account a where a.ldap_configuration_id = l.id and a.deleted = false";

    private final static String FIND_ACCOUNT_FOR_SAML_CONFIG_BY_ID =
        "select e from AccountEntity e where e.samlAuthenticationConfig.id = :saml_authentication_config_id";

    private final static String GET_ALL_SAML_CONFIG_IDS =
        "select s.id from saml_authentication_config s join account a where a.saml_authentication_config_id = s.id and a.deleted = false";

    private final static String GET_ACCOUNT_BY_NAME =
        "select e from AccountEntity e where e.name = :name";

    private final static String FIND_BY_NAME_LIKE =
        "select e from AccountEntity e where e.name like :name";

    private final static String FIND_BY_GLOBAL_ACCOUNT_NAME =
        "select e.id from AccountEntity e where e.globalAccountName = :globalAccountName";

    @Inject
    public AccountDao(Provider<EntityManager> emProvider){
        super(emProvider);
    }

    /**
     * Ids of all accounts not flagged deleted, returned as the raw Query result list.
     */
    public List<Long> getAllActiveAccountIds(){
        Query query = emProvider.get().createQuery(FIND_ALL_ACTIVE_ACCOUNT_IDS);
        return query.getResultList();
    }

    /**
     * This function will get a mapping from account id to component ids.
     */
    public Map<Long/*AccountId*/, Set<Long>/*componentIds*/> getAccountIdVsComponentIds(Set<Long> componentIds){
        // Null or empty input gives an empty map without running the query.
        Map<Long/*AccountId*/, Set<Long>/*componentIds*/> accountIdVsComponentIds = new HashMap<>();
        if(componentIds == null || componentIds.isEmpty()){
            return accountIdVsComponentIds;
        }
        Query query = emProvider.get().createQuery(FIND_ACCOUNTS_FOR_COMPONENTS);
        query.setParameter("componentIds", componentIds);
        List<Object[]> results = (List<Object[]>)query.getResultList();
        for(Object[] result: results){
            Long accountId = (Long)result[0];
            Long componentId = (Long)result[1];
            // The first row for an account creates its set, and later rows add to it. Rows
            // (7,100), (7,101), (8,200) give {7:[100,101], 8:[200]}. Components with no matching
            // row are simply absent.
            Set<Long> splitCompIds = accountIdVsComponentIds.get(accountId);
            if(splitCompIds == null){
                splitCompIds = new HashSet<>();
                accountIdVsComponentIds.put(accountId, splitCompIds);
            }
            splitCompIds.add(componentId);
        }
        return accountIdVsComponentIds;
    }

    public long getIdByAccountKey(String accountKey){
        Query query = emProvider
            .get()
            .createQuery(FIND_ID_BY_ACCOUNT_KEY);
        query.setParameter("accountKey", accountKey);
        List<Long> results = query.getResultList();
        // -1 signals that no account has this key; if several match, the first row's id is used.
        if(results.isEmpty()){
            return -1L;
        }
        return results.get(0);
    }

    public Optional<String> getAccountNameById(long accountId) {
        TypedQuery<String> query = emProvider
            .get()
            .createQuery(FIND_ACCOUNT_NAME_BY_ID, String.class);
        query.setParameter("accountId", accountId);
        // getSingleResult throws NoResultException when nothing matches; that case is logged at
        // INFO and mapped to an empty Optional.
        try {
            return Optional.ofNullable(query.getSingleResult());
        } catch(NoResultException ex) {
            logger.log(Level.INFO, "Could not find account name associated with account ID " + accountId);
            return Optional.empty();
        }
    }

    public Long findIdByNameNonDeleted(String accountName) {
        // A null name returns null without querying.
        if (accountName == null) {
            return null;
        }

        Long ret = null;
        Query query = emProvider.get().createQuery(FIND_NON_DELETED_ID_BY_NAME);
        // The bound name is lowercased before the match.
        query.setParameter("accountName", accountName.toLowerCase());
        try {
            // A miss is logged and leaves ret null. More than one match raises
            // NonUniqueResultException, which is not caught here.
            ret = (Long) query.getSingleResult();
        } catch (NoResultException ex) {
            logger.log(Level.INFO, "ID000054 No Account found for " + accountName);
        }
        return ret;
    }

    public int getNumRegisteredAccountsPerController() {
        Query query = emProvider.get().createQuery("select count(*) from AccountEntity a where a.deleted is false");
        // The count is read through Number because its Java type depends on the JPA provider.
        return ((Number)query.getSingleResult()).intValue();
    }

    @Override
    public int count(EntityState state, EntityDefinition scope) {
        // Only a null scope is supported; it counts every non-deleted account, and state is not
        // consulted.
        if (scope == null) {
            return getNumRegisteredAccountsPerController();
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Map<Long,Long> getCounts(EntityType scopeEntityType) {
        // Only the controller-instance scope is supported; the single count is keyed by 1L.
        if (scopeEntityType == EntityType.CONTROLLER_INSTANCE) {
            return Collections.singletonMap(1L, (long) getNumRegisteredAccountsPerController());
        } else {
            throw new UnsupportedOperationException("Unsupported scope entity type: " + scopeEntityType);
        }
    }

    public Optional<AccountEntity> findByAccountKey(String accountKey){
        Query query = emProvider.get().createNativeQuery(FIND_BY_ACCOUNT_KEY, AccountEntity.class);
        query.setParameter("accountKey", accountKey);
        List resultList = query.getResultList();
        // Returns the first mapped row; a null or empty result list gives an empty Optional.
        return (resultList != null && !resultList.isEmpty())? Optional.ofNullable((AccountEntity) resultList.get(0)): Optional.empty();
    }

    public List<AccountConfigurationEntity> getAccountConfigurationByAccountIds(Set<Long> accountIds) {
        Query query = emProvider.get().createNativeQuery(GET_CONFIGURATION_BY_ACCOUNT, AccountConfigurationEntity.class);
        // The set is bound to the IN clause, and rows are mapped to AccountConfigurationEntity.
        query.setParameter("accountIds", accountIds);
        return query.getResultList();
    }

    public Optional<AccountEntity> getAccountByIdPurgedAndDeletedOnly(long accountId){
        // Empty unless the account is both deleted and marked for purge.
        return findByIdAndQuery(accountId, AccountEntity.class, GET_ACCOUNT_BY_ID_DELETED_AND_MARKED_FOR_PURGE);
    }

    public Optional<String> getEncryptionSchemeByAccountName(String name) {
        // Null is rejected before any query is built.
        if (name == null) {
            throw new IllegalArgumentException("Account name cannot be null.");
        }
        Query query = getEntityManager().createNativeQuery(GET_ENCRYPTION_SCHEME_BY_ACCOUNT_NAME);
        query.setParameter("name", name);
        try {
            // An absent account and a null scheme column both give an empty Optional.
            return Optional.ofNullable((String)query.getSingleResult());
        } catch (NoResultException e) {
            return Optional.empty();
        }
    }

    /**
     * Find all accounts that are deleted, marked for purge and had no purge error
     * @return set of valid account ids
     */
    public Set<Long> getAccountIdsMarkedForPurgeWithoutError() {
        TypedQuery<Long> query = getEntityManager().createQuery(FIND_DELETED_AND_PURGE_MARKED_AND_WITHOUT_ERROR_ACCOUNTS, Long.class);
        // With COMMIT flush mode the provider need not flush pending changes before this query, so
        // unflushed edits may not be seen. The copy into an immutable set also drops duplicate
        // ids.
        query.setFlushMode(FlushModeType.COMMIT);
        return ImmutableSet.copyOf(query.getResultList());
    }

    /**
     * Returns the application's account only if it is deleted and marked for purge.
     */
    public Optional<AccountEntity> getAccountForApplicationPurgedAndDeletedOnly(long applicationId){
        return findByIdAndQuery(applicationId, ApplicationEntity.class, FIND_DELETED_AND_PURGE_MARKED_ACCOUNT_FOR_APPLICATION);
    }

    /**
     * Binds id to accountId when idClazz is AccountEntity, or to applicationId when it is
     * ApplicationEntity; any other class binds nothing. The query must therefore use the matching
     * parameter name. Only the first entity found is returned.
     */
    private Optional<AccountEntity> findByIdAndQuery(long id, Class idClazz, String queryString){

        TypedQuery<AccountEntity> query = emProvider.get().createQuery(queryString,AccountEntity.class);
        query.setFlushMode(FlushModeType.COMMIT);

        if(idClazz.equals(AccountEntity.class)){
            query.setParameter("accountId", id);
        } else if (idClazz.equals(ApplicationEntity.class)){
            query.setParameter("applicationId", id);
        }

        // Allows Hibernate to serve this result from its query cache.
        query.setHint("org.hibernate.cacheable", true);

        List<AccountEntity> resultList = query.getResultList();

        return (resultList == null || resultList.isEmpty())? Optional.empty(): Optional.ofNullable(resultList.get(0));
    }

    public boolean isAccountMarkedForPurge(long accountId) {
        // True only for accounts that are deleted and also marked for purge.
        return getAccountByIdPurgedAndDeletedOnly(accountId).isPresent();
    }

    public boolean isAccountDeletedAndNotMarkedForPurge(long accountId) {
        TypedQuery<Long> typedQuery = getEntityManager().createQuery(CHECK_ACCOUNT_ID_DELETED_AND_NOT_MARKED_FOR_PURGE, Long.class)
                .setFlushMode(FlushModeType.COMMIT)
                .setParameter("accountId", accountId);
        List<Long> resultList = typedQuery.getResultList();
        // True when the account is deleted but its markedForPurge flag is false.
        return resultList != null && !resultList.isEmpty() && resultList.get(0) != null;
    }

    public Optional<AccountEntity> getAccountForApplication(long applicationId){
        // Returns the application's account whatever its deleted or purge state.
        return findByIdAndQuery(applicationId, ApplicationEntity.class, FIND_ACCOUNT_FOR_APPLICATION_BY_ID);
    }

    public Optional<AccountEntity> getAccountForLdapConfig(long ldapConfigId){
        Query query = getEntityManager().createQuery(FIND_ACCOUNT_FOR_LDAP_CONFIG_BY_ID);
        query.setParameter("ldap_configuration_id", ldapConfigId);
        try {
            // Several accounts sharing one LDAP configuration would raise
            // NonUniqueResultException, which is not caught.
            return Optional.ofNullable((AccountEntity)query.getSingleResult());
        } catch (NoResultException e) {
            return Optional.empty();
        }
    }

    public List<Long> getAllLDAPConfigs(){
        // Ids of LDAP configurations linked to non-deleted accounts.
        Query query = getEntityManager().createNativeQuery(GET_ALL_LDAP_CONFIG_IDS);
        try {
            return query.getResultList();
        } catch (NoResultException e) {
            return new ArrayList<Long>();
        }
    }

    public Optional<AccountEntity> getAccountForSamlConfig(long samlConfigId){
        Query query = getEntityManager().createQuery(FIND_ACCOUNT_FOR_SAML_CONFIG_BY_ID);
        query.setParameter("saml_authentication_config_id", samlConfigId);
        try {
            // Same single-result handling as the LDAP lookup, but keyed by SAML authentication
            // config id.
            return Optional.ofNullable((AccountEntity)query.getSingleResult());
        } catch (NoResultException e) {
            return Optional.empty();
        }
    }

    public List<Long> getAllSAMLConfigs(){
        // Ids of SAML configurations linked to non-deleted accounts.
        Query query = getEntityManager().createNativeQuery(GET_ALL_SAML_CONFIG_IDS);
        try {
            return query.getResultList();
        } catch (NoResultException e) {
            return new ArrayList<Long>();
        }
    }

    public Optional<Account> getAccountByName(String name) {
        TypedQuery<AccountEntity> query = getEntityManager().createQuery(GET_ACCOUNT_BY_NAME, AccountEntity.class);
        query.setParameter("name", name);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        List<AccountEntity> resultList = query.getResultList();
        if (resultList.isEmpty()) {
            return Optional.empty();
        } else {
            // Only the first match is used, and callers receive the Account DTO built by toDTO
            // rather than the entity.
            AccountEntity accountEntity = resultList.get(0);
            Account accountDTO = accountEntity.toDTO();
            return Optional.of(accountDTO);
        }
    }

    /**
     * Get all the account matching accountNameLikePattern
     */
    public List<AccountEntity> getAllAccountLikeName(String accountNameLikePattern) {
        TypedQuery<AccountEntity> query = getEntityManager().createQuery(FIND_BY_NAME_LIKE, AccountEntity.class);
        // The pattern is bound unchanged, so the caller supplies any % or _ wildcards.
        query.setParameter("name", accountNameLikePattern);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        return query.getResultList();
    }

    public Optional<Long> getAccountIdByGlobalAccountName(String globalAccountName) {
        TypedQuery<Long> query = getEntityManager().createQuery(FIND_BY_GLOBAL_ACCOUNT_NAME, Long.class);
        query.setParameter("globalAccountName", globalAccountName);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        List<Long> result = query.getResultList();
        // Returns the first matching id, or empty when no account has this global name.
        return result.isEmpty() ? Optional.empty() : Optional.of(result.get(0));
    }

    public Collection<AccountEntity> getAllActiveEUMAccountsWithAtLeastOneEumEnabledApp() {
        // Joins account through application and application configuration to the EUM
        // configuration. It keeps non-deleted accounts with an enabled EUM configuration. GROUP BY
        // account.id collapses an account with several such applications into one row.
        final Query query = getEntityManager().createNativeQuery(
                "SELECT * FROM account JOIN application ON account.id = application.account_id" +
                        " JOIN application_configuration ON application.application_configuration_id = application_configuration.id" +
                        " JOIN eum_configuration ON application_configuration.eum_configuration_id = eum_configuration.id" +
                        " WHERE eum_configuration.enabled = 1 AND account.deleted = 0 GROUP BY account.id"
                , AccountEntity.class);

        return query.getResultList();
    }
}
