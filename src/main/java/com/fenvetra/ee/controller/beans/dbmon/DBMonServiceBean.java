/*
 * Hands out the database monitoring stores used by the controller, either as local in-process
 * objects or as remote clients, depending on whether a service URL is configured. Every accessor
 * asks the locator isRemote on each call, so a change to that setting applies from the next call.
 * In remote mode a fresh client factory is built per call, carrying the service URL, an identity,
 * the global account name and a newly issued auth token. The no-argument accessors act for the
 * current caller, while the accountId overloads always act as the dedicated service user for the
 * given account.
 */
package com.fenvetra.ee.controller.beans.dbmon;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.dbmon.api.BackendMapper;
import com.appdynamics.dbmon.api.CustomMetricStore;
import com.appdynamics.dbmon.api.DBAppNameStore;
import com.appdynamics.dbmon.api.DBClientStore;
import com.appdynamics.dbmon.api.DBModuleStore;
import com.appdynamics.dbmon.api.DBMonPropertyStore;
import com.appdynamics.dbmon.api.DBMonitorConfigStore;
import com.appdynamics.dbmon.api.DBNamespaceStore;
import com.appdynamics.dbmon.api.DBProgramStore;
import com.appdynamics.dbmon.api.DBSchemaStore;
import com.appdynamics.dbmon.api.DBServerStore;
import com.appdynamics.dbmon.api.DBSessionStore;
import com.appdynamics.dbmon.api.DBUserStore;
import com.appdynamics.dbmon.api.DBWaitStateStore;
import com.appdynamics.dbmon.api.MeasurementStore;
import com.appdynamics.dbmon.api.SQLGroupStore;
import com.appdynamics.dbmon.api.SQLQueryStore;
import com.appdynamics.dbmon.client.DBMonClientFactory;
import com.appdynamics.dbmon.resources.adapter.DBMonitorConfigAccountStoreImpl;
import com.appdynamics.dbmon.resources.adapter.DBSchemaAccountStoreImpl;
import com.appdynamics.dbmon.resources.adapter.DBServerAccountStoreImpl;
import com.appdynamics.dbmon.resources.adapter.MeasurementAccountStoreImpl;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.model.IOAuthAccessTokenManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless
@Local(IDBMonService.class)
@PermitAll
@Interceptors(GuiceInterceptor.class)
public class DBMonServiceBean extends AControllerSessionBean implements IDBMonService {

    /**
     * Each factory/store pair serves one store type: the store field is the shared local instance
     * for the current caller, and the factory builds a local store bound to a given account id.
     */
    @Inject
    private DBMonitorConfigAccountStoreImpl.DBMonitorConfigStoreFactory dbmonConfigStoreFactory;

    @Inject
    private DBMonitorConfigStore dbmonConfigStore;

    @Inject
    private DBServerAccountStoreImpl.DBServerStoreFactory dbServerStoreFactory;

    @Inject
    private DBServerStore dbServerStore;

    @Inject
    private DBClientStore dbClientStore;

    @Inject
    private DBSchemaAccountStoreImpl.DBSchemaStoreFactory dbSchemaStoreFactory;

    @Inject
    private DBSchemaStore dbSchemaStore;

    @Inject
    private DBSessionStore dbSessionStore;

    @Inject
    private DBModuleStore dbModuleStore;

    @Inject
    private DBProgramStore dbProgramStore;

    @Inject
    private DBAppNameStore dbAppNameStore;

    @Inject
    private DBUserStore dbUserStore;

    @Inject
    private DBNamespaceStore dbNamespaceStore;

    @Inject
    private DBWaitStateStore dbWaitStateStore;

    @Inject
    private SQLQueryStore sqlQueryStore;

    @Inject
    private CustomMetricStore customMetricStore;

    @Inject
    private BackendMapper backendMapper;

    @Inject
    private MeasurementAccountStoreImpl.MeasurementStoreFactory measurementStoreFactory;

    @Inject
    private MeasurementStore measurementStore;

    @Inject
    private DBMonPropertyStore dbMonPropertyStore;

    @Inject
    private SQLGroupStore sqlGroupStore;

    @Inject
    private IIdentityManager identityManager;

    @EJB
    private IOAuthAccessTokenManager oAuthAccessTokenManager;

    @Inject
    private RequestContextSessionService requestContextSessionService;

    @Inject
    private RequestContextLoginService requestContextLoginService;

    @Inject
    private MdsMappingRowManager mdsMappingRowManager;

    /**
     * Package-private, unlike the other fields; it decides remote versus local and supplies the
     * service URL and the dedicated principal.
     */
    @Inject
    DBMonServiceLocator dbMonServiceLocator;

    @Inject
    private RequestContextProvider<RequestContext> contextProvider;

    @Inject
    private IMetadataCache metadataCache;

    /**
     * Builds the remote client factory for whoever is calling now, declaring ServerException for
     * the current-caller path; the no-argument accessors declare it while the account overloads,
     * which use the other builder, do not.
     */
    private DBMonClientFactory dbMonClientFactory() throws ServerException {
        IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();
        IdentityType identityType = currentIdentity.getType();
        long userId;

        // A USER identity is represented by its linked user entity's id rather than the identity
        // id. For any other identity, id 15 becomes -15, and negateExact throws
        // ArithmeticException instead of wrapping if the id is Long.MIN_VALUE.
        if (identityType == IdentityType.USER) {
            UserEntity userEntity = identityManager.getUserEntityFromIdentity(currentIdentity);
            userId = userEntity.getId();
        } else {
            // Non-user identities get a negated id to keep them apart from user ids
            userId = Math.negateExact(currentIdentity.getId());
        }

        String authToken;

        RequestContext controllerRequestContext = contextProvider.get();

        // A call made as the dedicated service user in the system account gets a token for that
        // dedicated principal; every other caller gets a token issued for itself. That account and
        // user name pair is the one the locator builds. Putting the constant first means a null
        // account or identity name simply falls to the else branch.
        if ("system".equals(controllerRequestContext.getAccountName())
                && "dbmonservice".equals(controllerRequestContext.getIdentityName())) {
            authToken = getDedicatedUserAuthToken();
        } else {
            authToken = oAuthAccessTokenManager.issueAuthToken();
        }

        // The current account supplies the global account name, and the user id goes into the
        // long-typed identity argument, whereas the account builder below passes an MDS account
        // GUID string.
        AccountProto.Account accountProto = _getCurrentAccountProto();

        return new DBMonClientFactory(dbMonServiceLocator.getDBMonServiceURL(),
                userId, accountProto.getGlobalAccountName(), authToken);
    }

    /**
     * Builds a remote client factory for an explicit account without reading the current identity.
     * The token always belongs to the dedicated user, and the account is named by its MDS GUID. It
     * throws IllegalStateException when no dedicated principal is available.
     */
    private DBMonClientFactory dbMonClientFactory(long accountId) {
        String authToken = getDedicatedUserAuthToken();
        String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        AccountProto.Account accountProto = metadataCache.getAccountById(accountId);
        String globalAccountName;
        // The metadata cache is tried first; only when it returns null is the account loaded
        // through the entity manager for its global account name.
        if (accountProto != null) {
            globalAccountName = accountProto.getGlobalAccountName();
        } else {
            AccountEntity accountEntity = getEntityManager().find(AccountEntity.class, accountId);
            globalAccountName = accountEntity.getGlobalAccountName();
        }

        return new DBMonClientFactory(dbMonServiceLocator.getDBMonServiceURL(),
                mdsAccountId, globalAccountName, authToken);
    }

    /**
     * The locator's principal is null when it could not fetch or create the user, and it is
     * retried only when isRemote sees the service location change, so this keeps throwing until
     * such a retry succeeds.
     */
    private String getDedicatedUserAuthToken() {
        Principal dedicatedPrincipal = dbMonServiceLocator.getDedicatedPrincipal();
        if (dedicatedPrincipal == null) {
            throw new IllegalStateException("Could not get dbmonservice dedicated user");
        }
        String authToken = oAuthAccessTokenManager.issueAuthToken(dedicatedPrincipal.getId(),
                dedicatedPrincipal.getAccountId(), dedicatedPrincipal.getName(),
                dedicatedPrincipal.getAccountName());
        return authToken;
    }

    /**
     * Pattern shared by every no-argument accessor: remote mode builds a new client factory on
     * each call, doing an identity lookup and a token issue, and returns its store. Local mode
     * returns the injected instance without touching identity or tokens.
     */
    @Override
    public DBMonitorConfigStore dbMonitorConfigStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbMonitorConfigStore() : dbmonConfigStore;
    }

    /**
     * Pattern shared by the four accountId overloads (config, server, schema and measurement
     * stores): remote mode uses the dedicated-user factory for that account, and local mode
     * creates a new account-bound store per call rather than returning the shared field.
     */
    @Override
    public DBMonitorConfigStore dbMonitorConfigStore(long accountId) {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory(accountId).dbMonitorConfigStore()
                :dbmonConfigStoreFactory.create(accountId);
    }

    @Override
    public DBServerStore dbServerStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbServerStore() : dbServerStore;
    }

    @Override
    public DBServerStore dbServerStore(long accountId) {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory(accountId).dbServerStore()
                : dbServerStoreFactory.create(accountId);
    }

    @Override
    public DBClientStore dbClientStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbClientStore() : dbClientStore;
    }

    @Override
    public DBSchemaStore dbSchemaStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbSchemaStore() : dbSchemaStore;
    }

    @Override
    public DBSchemaStore dbSchemaStore(long accountId) {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory(accountId).dbSchemaStore()
                : dbSchemaStoreFactory.create(accountId);
    }

    @Override
    public DBNamespaceStore dbNamespaceStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbNamespaceStore() : dbNamespaceStore;
    }

    @Override
    public DBModuleStore dbModuleStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbModuleStore() : dbModuleStore;
    }

    @Override
    public DBSessionStore dbSessionStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbSessionStore() : dbSessionStore;
    }

    @Override
    public DBProgramStore dbProgramStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbProgramStore() : dbProgramStore;
    }

    @Override
    public DBAppNameStore dbAppNameStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbAppNameStore() : dbAppNameStore;
    }

    @Override
    public DBUserStore dbUserStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbUserStore() : dbUserStore;
    }

    @Override
    public DBWaitStateStore dbWaitStateStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbWaitStateStore() : dbWaitStateStore;
    }

    @Override
    public SQLQueryStore sqlQueryStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().sqlQueryStore() : sqlQueryStore;
    }

    @Override
    public BackendMapper backendMapper() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().backendMapper() : backendMapper;
    }

    @Override
    public CustomMetricStore customMetricStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().customMetricStore() : customMetricStore;
    }

    @Override
    public MeasurementStore measurementStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().measurementStore() : measurementStore;
    }

    @Override
    public MeasurementStore measurementStore(long accountId) {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory(accountId).measurementStore()
                : measurementStoreFactory.create(accountId);
    }

    @Override
    public DBMonPropertyStore dbMonPropertyStore() throws ServerException {
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().dbMonPropertyStore() : dbMonPropertyStore;
    }

    @Override
    public SQLGroupStore sqlGroupStore() throws ServerException {
        // The remote store belongs to a client factory created just for this call, while the local
        // one is the long-lived injected field.
        return dbMonServiceLocator.isRemote() ? dbMonClientFactory().sqlGroupStore() : sqlGroupStore;
    }

}
