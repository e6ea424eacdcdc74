/*
 * Stateless EJB that stores and drives the per-account Jira OAuth configuration. Each public
 * operation runs in a required transaction, and most of them resolve the current account, validate
 * the input, check the CONFIG_NOTIFICATIONS permission on the account, and then call a
 * package-visible Internal method that tests can call directly. Writes never change the managed
 * entity in place: a fresh entity is built from the DTO, keeps the stored creator, records the
 * current identity as modifier, and is merged over the stored row. The two token methods call the
 * Jira server through the OAuth token factory before merging, so a failed request leaves the
 * stored row unchanged.
 */
package com.fenvetra.ee.controller.beans.integrations;

import com.appdynamics.actionaas.model.integrations.JiraOAuthGetAccessToken;
import com.appdynamics.actionaas.model.integrations.JiraOAuthGetTemporaryToken;
import com.appdynamics.actionaas.model.integrations.JiraOAuthParameters;
import com.appdynamics.actionaas.model.integrations.JiraOAuthTokenFactory;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.apm.db.JiraOauthConfigDao;
import com.google.api.client.auth.oauth.OAuthCredentialsResponse;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.JiraOAuthConfig;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.integrations.jira.IJiraOAuthConfigManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.JiraOauthConfigEntity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

@Stateless
@Local(IJiraOAuthConfigManager.class)
@Interceptors(GuiceInterceptor.class)
public class JiraOAuthConfigManagerBean extends AControllerSessionBean implements IJiraOAuthConfigManager {

    /**
     * Loads whole entities for the read path; the query has no ordering, so the read path takes
     * whichever matching row comes first.
     */
    private static final String GET_ALL_JIRA_OAUTH_CONFIGS_FOR_ACCOUNT =
        "select e from JiraOauthConfigEntity e where e.accountId = :accountId";

    /**
     * Loads only ids, which is all the delete helper needs.
     */
    private static final String GET_ALL_JIRA_OAUTH_CONFIG_IDS_FOR_ACCOUNT =
        "select e.id from JiraOauthConfigEntity e where e.accountId = :accountId";

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    /**
     * Used only by validation; lookups inside the Internal methods go through the entity manager
     * instead.
     */
    @Inject
    private JiraOauthConfigDao jiraOauthConfigDao;

    @Override
    protected long _getCurrentAccountId() throws UnauthorizedAccessException {
        return super._getCurrentAccountId();
    }

    public JiraOAuthConfigManagerBean(){}

    /**
     * For unit tests only!
     */
    @VisibleForTesting
    JiraOAuthConfigManagerBean(IPermissionsManagerInternal permissionManager,
                               IIdentityManager identityManager,
                               Provider<EntityManager> entityManagerProvider,
                               RequestContextOptionalProvider requestContextOptionalProvider) {
        // Sets the inherited collaborators directly so tests can build the bean outside the
        // container.
        this.identityManager = identityManager;
        this.permissionManager = permissionManager;
        this.entityManagerProvider = entityManagerProvider;
        this.requestContextOptionalProvider = requestContextOptionalProvider;
    }

    @VisibleForTesting
    JiraOAuthConfig initializeJiraOAuthConfigInternal() {
        // Builds an unsaved DTO with generated RSA and consumer keys; nothing is persisted here,
        // so no id exists until create is called.
        JiraOAuthConfig jiraOAuthConfig = new JiraOAuthConfig();
        jiraOAuthConfig.generateRsaKey();
        jiraOAuthConfig.generateConsumerKey();
        return jiraOAuthConfig;
    }
    @VisibleForTesting
    JiraOAuthConfig createJiraOAuthConfigInternal(JiraOAuthConfig dto) throws ServerException {
        EntityManager em = getEntityManager();

        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();

        JiraOauthConfigEntity jiraOauthConfigEntity = new JiraOauthConfigEntity();
        jiraOauthConfigEntity.fromDTO(dto, em);
        // The account and both audit identities are set after fromDTO, so any values for them in
        // the DTO are overridden.
        jiraOauthConfigEntity.setAccountId(_getCurrentAccountId());
        jiraOauthConfigEntity.setCreatedBy(identityEntity);
        jiraOauthConfigEntity.setModifiedBy(identityEntity);
        // The insert joins the caller's transaction and is committed or rolled back with it.
        em.persist(jiraOauthConfigEntity);
        return jiraOauthConfigEntity.toDTO();
    }

    @VisibleForTesting
    JiraOAuthConfig getAndAuthorizeTemporaryTokenForJiraInternal(JiraOAuthConfig dto) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, ServerException {
        EntityManager em = getEntityManager();

        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();

        // Existence is checked before contacting Jira, so an unknown id fails without a network
        // request.
        JiraOauthConfigEntity existingEntity = em.find(JiraOauthConfigEntity.class, dto.getId());
        if (existingEntity == null){
            throw new ObjectNotFoundException(JiraOauthConfigEntity.class.getSimpleName() + ": " + dto.getId() + " does not exist. ");
        }
        // Tokens are requested with the keys in the DTO; the client's fetch methods pass the
        // stored config here, so these are the persisted keys.
        String tmpToken = getAndAuthorizeTemporaryToken(JiraOAuthConfigClient.getOAuthParameters(dto));
        dto.setRequestToken(tmpToken);
        JiraOauthConfigEntity entity = new JiraOauthConfigEntity();
        entity.fromDTO(dto, em);
        // merge copies this entity's state over the stored row with the same id, so the original
        // creator is carried over here and the current identity becomes the modifier.
        entity.setCreatedBy(existingEntity.getCreatedBy());
        entity.setModifiedBy(identityEntity);

        // Returns the DTO of the managed copy that merge gives back, not of the detached entity
        // built above.
        JiraOauthConfigEntity returnEntity = em.merge(entity);
        return returnEntity.toDTO();
    }

    @VisibleForTesting
    JiraOAuthConfig getAccessTokenForJiraInternal(JiraOAuthConfig dto) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, ServerException {
        EntityManager em = getEntityManager();

        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();

        JiraOauthConfigEntity existingEntity = em.find(JiraOauthConfigEntity.class, dto.getId());
        if (existingEntity == null){
            throw new ObjectNotFoundException(JiraOauthConfigEntity.class.getSimpleName() + ": " + dto.getId() + " does not exist. ");
        }
        // Exchanges the request token and verification secret for an access token; only when that
        // succeeds are the token stored and the config marked enabled and valid.
        String accessToken = getAccessToken(JiraOAuthConfigClient.getOAuthParameters(dto));
        dto.setAccessToken(accessToken);
        dto.setEnabled(true);
        dto.setValid(true);
        JiraOauthConfigEntity entity = new JiraOauthConfigEntity();
        entity.fromDTO(dto, em);
        entity.setCreatedBy(existingEntity.getCreatedBy());
        entity.setModifiedBy(identityEntity);

        JiraOauthConfigEntity returnEntity = em.merge(entity);
        // The returned DTO carries the access token and the enabled and valid flags as stored.
        return returnEntity.toDTO();
    }

    @VisibleForTesting
    JiraOAuthConfig updateJiraOAuthConfigInternal(JiraOAuthConfig dto) throws ServerException {
        EntityManager em = getEntityManager();

        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();

        // Unlike the token steps, no network call is made; the DTO's fields are written as given,
        // apart from the creator and modifier.
        JiraOauthConfigEntity existingEntity = em.find(JiraOauthConfigEntity.class, dto.getId());
        if (existingEntity == null){
            throw new ObjectNotFoundException(JiraOauthConfigEntity.class.getSimpleName() + ": " + dto.getId() + " does not exist. ");
        }

        JiraOauthConfigEntity entity = new JiraOauthConfigEntity();
        entity.fromDTO(dto, em);
        entity.setCreatedBy(existingEntity.getCreatedBy());
        entity.setModifiedBy(identityEntity);

        JiraOauthConfigEntity returnEntity = em.merge(entity);
        return returnEntity.toDTO();
    }

    @VisibleForTesting
    JiraOAuthConfig getJiraOAuthConfigForAccountInternal(long accountId) throws ServerException {
        Query query = getEntityManager().createQuery(GET_ALL_JIRA_OAUTH_CONFIGS_FOR_ACCOUNT);
        query.setParameter("accountId", accountId);
        @SuppressWarnings("unchecked")
        List<JiraOauthConfigEntity> jiraOauthConfigEntities = (List<JiraOauthConfigEntity>) query.getResultList();
        // An account with no config is reported as null rather than as an exception.
        if (jiraOauthConfigEntities.isEmpty()) {
            return null;
        } else {
            // If several rows match, only the first one returned is used.
            return jiraOauthConfigEntities.get(0).toDTO();
        }
    }

    @VisibleForTesting
    void deleteJiraOAuthConfigForAccountInternal(long accountId) throws ServerException {
        EntityManager em = getEntityManager();

        //List all the OAuth Config Ids for this account
        Query query = em.createQuery(GET_ALL_JIRA_OAUTH_CONFIG_IDS_FOR_ACCOUNT);
        // Every config id of the account is collected, so the delete covers duplicates as well as
        // the usual single row.
        query.setParameter("accountId", accountId);
        @SuppressWarnings("unchecked")
        List<Long> jiraOauthConfigIds = (List<Long>) query.getResultList();
        // Delete all these OAuth Config Ids
        if (!jiraOauthConfigIds.isEmpty()) {
            // Skipping the helper for an empty list makes deleting for an account with no config a
            // no-op.
            deleteEntitiesHelper.deleteEntities(JiraOauthConfigEntity.class, jiraOauthConfigIds, em);
        }
    }
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JiraOAuthConfig initializeJiraOAuthConfig() throws ServerException {
        // Checks the permission against the account type without a specific account id, unlike
        // create and update.
        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.CONFIG_NOTIFICATIONS, true);
        return initializeJiraOAuthConfigInternal();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JiraOAuthConfig createJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException {
        long accountId = _getCurrentAccountId();
        // Rejects account id 0 before the permission check; no check for an existing config is
        // made, so a second create adds another row for the account.
        validateJiraOauthConfigParameterForCreate(accountId);
        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, accountId),
                PermissionAction.CONFIG_NOTIFICATIONS, true);
        return createJiraOAuthConfigInternal(dto);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JiraOAuthConfig resetJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException {
        long accountId = _getCurrentAccountId();
        validateJiraOauthConfigParameterForCreate(accountId);
        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, accountId),
                PermissionAction.CONFIG_NOTIFICATIONS, true);
        // delete old one
        deleteJiraOAuthConfigForAccountInternal(_getCurrentAccountProto().getId());
        // create another one
        return createJiraOAuthConfigInternal(dto);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JiraOAuthConfig getAndAuthorizeTemporaryTokenForJira(JiraOAuthConfig dto) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, ServerException {
        long accountId = _getCurrentAccountId();
        // Verifies that the config id exists and belongs to the current account before the
        // permission check and before any token request.
        validateJiraOauthConfigParameter(accountId, dto);
        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, accountId),
                PermissionAction.CONFIG_NOTIFICATIONS, true);
        return getAndAuthorizeTemporaryTokenForJiraInternal(dto);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JiraOAuthConfig getAccessTokenForJira(JiraOAuthConfig dto) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, ServerException {
        long accountId = _getCurrentAccountId();
        validateJiraOauthConfigParameter(accountId, dto);
        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, accountId),
                PermissionAction.CONFIG_NOTIFICATIONS, true);
        return getAccessTokenForJiraInternal(dto);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JiraOAuthConfig updateJiraOAuthConfig(JiraOAuthConfig dto) throws ServerException {
        long accountId = _getCurrentAccountId();
        validateJiraOauthConfigParameter(accountId, dto);
        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, accountId),
                PermissionAction.CONFIG_NOTIFICATIONS, true);
        return updateJiraOAuthConfigInternal(dto);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JiraOAuthConfig getJiraOAuthConfig() throws ServerException {
        // Reads without a permission check and returns null when the account has no config.
        return getJiraOAuthConfigForAccountInternal(_getCurrentAccountId());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JiraOAuthConfig getJiraOAuthConfigForAccount(long accountId) throws ServerException {
        // Takes an explicit account id rather than the session's and runs no permission check.
        return getJiraOAuthConfigForAccountInternal(accountId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteJiraOAuthConfig() throws ServerException {
        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.CONFIG_NOTIFICATIONS, true);
        // Removes every config of the current account; if there is none, nothing happens.
        deleteJiraOAuthConfigForAccountInternal(_getCurrentAccountId());
    }

    @VisibleForTesting
    String getAndAuthorizeTemporaryToken(JiraOAuthParameters jiraOAuthConfig) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        String jiraBaseUrl = jiraOAuthConfig.getJiraBaseUrl();
        String consumerKey = jiraOAuthConfig.getConsumerKey();
        String privateKey = jiraOAuthConfig.getRsaPrivateKey();
        // The factory builds a signed temporary-token request from the base URL, consumer key and
        // RSA private key; execute sends it, and its IOException propagates to the caller.
        JiraOAuthGetTemporaryToken temporaryToken = JiraOAuthTokenFactory.getTemporaryToken(jiraBaseUrl,
                consumerKey, privateKey);
        OAuthCredentialsResponse response =  temporaryToken.execute();
        // Only the token is kept; any token secret in the response is not returned.
        return response.token;
    }

    @VisibleForTesting
    String getAccessToken(JiraOAuthParameters jiraOAuthConfig) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        String jiraBaseUrl = jiraOAuthConfig.getJiraBaseUrl();
        String tmpToken = jiraOAuthConfig.getRequestToken();
        String secret = jiraOAuthConfig.getVerificationSecret();
        String consumerKey = jiraOAuthConfig.getConsumerKey();
        String privateKey = jiraOAuthConfig.getRsaPrivateKey();
        // Signs the access-token request with the consumer key and private key, and sends the
        // temporary token and verification secret with it.
        JiraOAuthGetAccessToken oAuthAccessToken = JiraOAuthTokenFactory.getJiraOAuthGetAccessToken(jiraBaseUrl,
                tmpToken, secret, consumerKey, privateKey);
        OAuthCredentialsResponse response = oAuthAccessToken.execute();
        return response.token;
    }

    private void validateJiraOauthConfigParameter(long accountId, JiraOAuthConfig dto) throws ServerException{
        // Looks the id up through the DAO, separately from the entity manager used by the later
        // write.
        JiraOauthConfigEntity existingEntity = jiraOauthConfigDao.findById(dto.getId());
        if (existingEntity == null) {
            throw new ObjectNotFoundException("ID000540 " + JiraOauthConfigEntity.class.getSimpleName() + ": " + dto.getId() + " does not exist. ");
        }
        // A stored row with no account, or with another account's id, is rejected as an
        // IllegalArgumentException rather than a not-found error; the null test comes first
        // because the comparison unboxes.
        if (existingEntity.getAccountId() == null || existingEntity.getAccountId() != accountId) {
            throw new IllegalArgumentException("ID000540 data in JiraOauthConfig does not match");
        }
    }

    private void validateJiraOauthConfigParameterForCreate(long id) {
        // Only 0 is rejected; negative ids pass.
        if (id == 0) {
            throw new IllegalArgumentException("ID000540 Invalid accountId");
        }
    }

}
