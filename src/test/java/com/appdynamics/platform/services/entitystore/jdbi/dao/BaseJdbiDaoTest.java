/*
 * TestNG base for DAO tests against a live database. setUp builds a JDBI DBI once per class from
 * connection settings in the global flags and a schema named by the subclass, and creates Mockito
 * mocks for the request context service and the identity access client. Before each test method,
 * the mocks are stubbed as a logged-in system user with every permission granted, and a fresh
 * recorder and database handle are made. After each test, the mocks are reset and the handle is
 * closed. Subclasses can switch the stubbed context between these points with the mock helpers.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.PrincipalFactory;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.UserPrincipal;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.Flags;
import com.appdynamics.platform.services.config.FlagsImpl;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.appdynamics.platform.services.time.SystemTime;

import java.util.HashMap;
import java.util.Map;

import org.mockito.Mockito;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;

public abstract class BaseJdbiDaoTest extends BasePerfTest {

    protected DBI dbi;
    protected Handle handle;

    protected RequestContextSessionService requestContextService;
    protected LifeCycleStateRecorder lifeCycleStateRecorder;
    protected IdentityAccessClient mockIdentityAccessClient;

    protected SystemTime systemTime;

    /**
     * Credentials and the base URL come from the flags singleton and the schema from the subclass.
     * Three driver properties are fixed: no SSL, rewritten batched statements, and stopping a
     * batch at its first error.
     */
    protected JdbiServicePersistenceConfiguration getConfig() {
        JdbiServicePersistenceConfiguration config = createConfig();
        Flags flags = FlagsImpl.getInstance();

        config.setDbUser(flags.getMysqlUsername());
        config.setDbPassword(flags.getMysqlPassword());
        config.setDbUrl(flags.getMysqlJdbcUrl());
        config.setSchemaName(getSchema());

        Map<String, String> properties = new HashMap<>();
        properties.put("useSSL", "false");
        properties.put("rewriteBatchedStatements", "true");
        properties.put("continueBatchOnError", "false");

        config.setProperties(properties);

        return config;
    }

    protected abstract String getSchema();

    /**
     * Hook for subclasses that need a configuration subtype; getConfig fills in whatever this
     * returns.
     */
    protected JdbiServicePersistenceConfiguration createConfig() {
        return new JdbiServicePersistenceConfiguration();
    }

    @BeforeClass
    public void setUp() {
        JdbiServicePersistenceConfiguration config = getConfig();

        systemTime = new SystemTime();
        String schemaName = config.getSchemaName();

        StringBuilder dbUrl = new StringBuilder(config.getDbUrl());
        // The schema has to go into the path, ahead of any query string, so the URL is split at
        // the first '?'.
        int queryIndex = dbUrl.toString().indexOf('?');

        if (queryIndex == -1) {
            //we don't have any properties
            dbUrl.append("/").append(schemaName).append("?");
        } else {
            dbUrl = new StringBuilder(dbUrl.substring(0, queryIndex) +
                    "/" + schemaName + dbUrl.substring(queryIndex) + '&');
        }

        Map<String, String> connectionProperties = config.getProperties();
        // Each property is appended as key=value&, which leaves a trailing '&'. HashMap iteration
        // decides their order, so the order can vary.
        for (String key : connectionProperties.keySet()) {
            dbUrl.append(key).append("=").append(connectionProperties.get(key)).append("&");
        }

        // The DBI is built once per class, and setUpMethod opens a handle from it for each test.
        dbi = new DBI(dbUrl.toString(), config.getDbUser(), config.getDbPassword());

        // Mock the request context service
        requestContextService = Mockito.mock(RequestContextSessionService.class);
        // Mock the IAM client
        mockIdentityAccessClient = Mockito.mock(IdentityAccessClient.class);
    }

    /**
     * Stubs the mock as a logged-in system account and user with fixed principal and account id
     * strings. setUpMethod calls this, so every test starts in this context unless it restubs.
     */
    protected void mockSystemRequestContext() {
        Mockito.when(requestContextService.isLoggedIn()).thenReturn(true);
        Mockito.when(requestContextService.isSystemAccountContext()).thenReturn(true);
        Mockito.when(requestContextService.isSystemUserContext()).thenReturn(true);
        Mockito.when(requestContextService.getCurrentPrincipalId()).thenReturn("00000000-0000-0000-0000-000000000004");
        Mockito.when(requestContextService.getCurrentAccountId()).thenReturn("00000000-0000-0000-0000-000000000001");
        Mockito.when(requestContextService.getCurrentPrincipal()).thenReturn(new UserPrincipal("00000000-0000-0000-0000-000000000004", "00000000-0000-0000-0000-000000000001", "system"));
    }

    /**
     * Calling this after setUpMethod replaces the principal, id and account stubs. The
     * system-context flags stubbed earlier still return true, because Mockito keeps stubs on
     * methods that are not restubbed until reset.
     */
    protected void mockRootRequestContext() {
        Mockito.when(requestContextService.isLoggedIn()).thenReturn(true);
        Mockito.when(requestContextService.isRootAccountContext()).thenReturn(true);
        Mockito.when(requestContextService.isRootUserContext()).thenReturn(true);
        Mockito.when(requestContextService.getCurrentPrincipalId()).thenReturn(RequestContext.getRootUserId());
        Mockito.when(requestContextService.getCurrentAccountId()).thenReturn("00000000-0000-0000-0000-000000000002");
        Mockito.when(requestContextService.getCurrentPrincipal()).thenReturn(PrincipalFactory.createRoot());
    }

    /**
     * Changes only who the caller is: the principal, its id and its account id. The logged-in and
     * context flags keep whatever stubs they already have.
     */
    protected void mockRunWithOverride(Principal overridePrincipal) {
        Mockito.when(requestContextService.getCurrentPrincipal()).thenReturn(overridePrincipal);
        Mockito.when(requestContextService.getCurrentPrincipalId()).thenReturn(overridePrincipal.getId());
        Mockito.when(requestContextService.getCurrentAccountId()).thenReturn(overridePrincipal.getAccountId());
    }

    @BeforeMethod
    public void setUpMethod() {
        // Stubs must be reapplied for every method because tearDownMethod resets both mocks.
        mockSystemRequestContext();
        // Stub the IAM client to allow every permission check
        Mockito.when(mockIdentityAccessClient
                .checkPermission(
                        Mockito.anyString(),
                        Mockito.anyString(),
                        Mockito.any(AccessibleEntityType.class),
                        Mockito.any(AccessManagement.Permission.Action.class)))
                .thenReturn(true);
        // Create checks also pass for any entity type and any collection of references.
        Mockito.when(mockIdentityAccessClient
                .checkCreatePermission(
                        Mockito.anyString(),
                        Mockito.any(AccessibleEntityType.class),
                        Mockito.anyCollectionOf(CommonModel.ObjectReference.class)))
                .thenReturn(true);
        // Per-entity action permission lookups return an allow-all permission for any entity and
        // action.
        Mockito.when(mockIdentityAccessClient
                .getEntityActionPermission(
                        Mockito.any(AccessibleEntityType.class),
                        Mockito.any(),
                        Mockito.any(AccessManagement.Permission.Action.class)))
                .thenReturn(AccessManagement.EntityActionPermission.newBuilder()
                        .setAllowAll(true)
                        .build());

        // A new recorder for each test method keeps recorded lifecycle state from carrying over
        // between tests.
        lifeCycleStateRecorder = new LifeCycleStateRecorder(systemTime);
        // The handle exists only per test; subclass overrides of this method need to call it
        // before using the handle.
        handle = dbi.open();
    }

    @AfterMethod
    public void tearDownMethod() {
        // Reset clears both stubs and recorded interactions, so the next test starts from
        // setUpMethod's stubs alone.
        Mockito.reset(mockIdentityAccessClient);
        Mockito.reset(requestContextService);
        this.lifeCycleStateRecorder = null;

        handle.close();
    }

    protected void compareEntities(Entity<?, ?> expected, Entity<?, ?> actual) {
        // Compares entities with isValueEqual rather than equals, and the assertion gives no
        // message on a mismatch.
        Assert.assertTrue(expected.isValueEqual(actual));
    }
}
