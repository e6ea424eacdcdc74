/*
 * Checks that forcing an entity-search sync for one application sends a change set only once that
 * application exists in the database. A real JDBI application DAO runs against the topology
 * schema. The entity store, session and login services, search resource and migration DAO are
 * mocks or stubs bound through Guice and injected into the migration handler. The session stub
 * runs any callable it is given right away, and the executor mock never runs the task it is given,
 * so nothing runs on another thread and calls to the search resource can be verified at once.
 */
package com.appdynamics.modules.apm.topology.migration;

import com.appdynamics.analytics.shared.rest.dto.entitysearch.ChangeSet;
import com.appdynamics.analytics.shared.rest.dto.entitysearch.GenericEntity;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.JdbiApplicationDao;
import com.appdynamics.modules.apm.topology.impl.migration.TopologyEntitySearchMigrationHandler;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchMigrationResource;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchResource;
import com.appdynamics.platform.services.entitysearch.api.SyncResponse;
import com.appdynamics.platform.services.entitysearch.api.SyncResponseCode;
import com.appdynamics.platform.services.entitysearch.migration.jdbi.JdbiEntitySearchMigrationDao;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.TransactionContext;
import com.appdynamics.platform.services.entitystore.dao.EntityDao;
import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiDaoTest;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.pubsub.PubSubService;
import com.appdynamics.platform.services.threads.ScheduledThreadPool;
import com.appdynamics.platform.services.threads.ThreadPoolFactory;
import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.mockito.ArgumentCaptor;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;
import org.skife.jdbi.v2.Handle;
import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyLong;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

public class TopologyForceSyncEntityTest extends BaseJdbiDaoTest {

  @Mock
  private TransactionContext transactionContext;

  @Mock
  private EntitySearchResource entitySearchResource;

  @Mock
  private RequestContextSessionService sessionService;

  /**
   * Real DAO backed by the test database handle; it is recreated before every test method and
   * returned from the mocked transaction context.
   */
  private EntityDao<UuidEntityId, AccountAndNameNaturalKey, ApplicationEntity> applicationDao;

  private TopologyEntitySearchMigrationHandler topologyMigrationHandler;

  /**
   * Records each ChangeSet passed to the search resource's sync; getValue returns the latest one.
   */
  private ArgumentCaptor<ChangeSet> changeSetArgumentCaptor = ArgumentCaptor.forClass(ChangeSet.class);

  @Override
  @BeforeClass
  public void setUp() {
    super.setUp();
  }

  @Override
  @BeforeMethod
  public void setUpMethod() {
    super.setUpMethod();
    // Uses the handle and services inherited from the base test class, so it must come after
    // super.setUpMethod.
    this.applicationDao = new JdbiApplicationDao(mockIdentityAccessClient, requestContextService,
      lifeCycleStateRecorder, handle);
    // Creates new @Mock fields for each test, so stubs and recorded calls from one test do not
    // carry into the next.
    MockitoAnnotations.initMocks(this);
    Mockito.when(sessionService.isLoggedIn()).thenReturn(false);
    final ArgumentCaptor<Callable> forceSyncCaptor = ArgumentCaptor.forClass(Callable.class);
    try {
      // Mock runAsRootContextWithOverrideIfSystem()
      // When called, call the given callable
      Mockito.when(sessionService.runAsRootContextWithOverrideIfSystem(forceSyncCaptor.capture(), Matchers.any(Principal.class)))
          .thenAnswer(new Answer<Void>() {
        @Override
        public Void answer(InvocationOnMock invocation) throws Exception {
          forceSyncCaptor.getValue().call();
          return null;
        }
      });
    } catch (Exception e) {
      // Stubbing is not expected to throw, so any exception here fails the setup.
      Assert.fail();
    }


    // Only the entity-search migration pool key is stubbed to return the mock executor. Its
    // scheduleAtFixedRate hands back a mock future and never runs the task, so no periodic
    // migration happens during the test.
    final ThreadPoolFactory threadPoolFactory = mock(ThreadPoolFactory.class);
    final ScheduledExecutorService mockExecutorSyncAnalytics = mock(ScheduledExecutorService.class);
    doReturn(mockExecutorSyncAnalytics).when(threadPoolFactory)
        .getScheduledExecutorService(ScheduledThreadPool.ENTITYSEARCH_MIGRATION);
    doReturn(mock(ScheduledFuture.class))
        .when(mockExecutorSyncAnalytics).scheduleAtFixedRate(any(Runnable.class), anyLong(),
        anyLong(), any(TimeUnit.class));
    topologyMigrationHandler = new TopologyEntitySearchMigrationHandler(threadPoolFactory);

    // Fills the handler's injected fields from TestingModule; this must follow initMocks because
    // configure reads the fresh mock fields.
    Injector injector = Guice.createInjector(new TestingModule());
    injector.injectMembers(topologyMigrationHandler);
  }

  @Test
  public void testForceSyncEntity() throws Exception {
    EntityStorePersistenceConfiguration config = mock(EntityStorePersistenceConfiguration.class);
    // Sync with entity search is switched on for the handler's run call.
    Mockito.when(config.isShouldSyncWithEntitySearch()).thenReturn(true);
    topologyMigrationHandler.run(config);
    UUID appEntityId = UUID.randomUUID();
    UuidEntityId appUuidEntityId = new UuidEntityId(appEntityId);
    // First call: no application with this random id is stored yet, so no sync may reach the
    // search resource.
    topologyMigrationHandler.forceSyncEntity(
        "00000000-0000-0000-0000-000000000001",
        "com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity",
        appEntityId.toString());
    verify(entitySearchResource, never()).sync(any(ChangeSet.class));
    ApplicationEntity appEntity = createApplication(appUuidEntityId, "app1");
    try {
      // Stores the entity through the real DAO, so the same id now resolves and the second forced
      // sync must send it.
      applicationDao.create(appEntity);
      topologyMigrationHandler.forceSyncEntity(
          "00000000-0000-0000-0000-000000000001",
          "com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity",
          appEntityId.toString());
      // Exactly one sync in total across both forced calls, which also confirms that the first
      // call sent nothing.
      verify(entitySearchResource, times(1)).sync(any(ChangeSet.class));
      // Captured by the stub in TestingModule; it should hold one UPSERT whose entity id is the
      // application's UUID string.
      ChangeSet changeSet = changeSetArgumentCaptor.getValue();
      Assert.assertNotNull(changeSet);
      List<ChangeSet.EntityChange> entityChanges = changeSet.getChanges();
      Assert.assertNotNull(entityChanges);
      Assert.assertEquals(entityChanges.size(), 1);
      ChangeSet.EntityChange entityChange = entityChanges.get(0);
      Assert.assertEquals(entityChange.getType(), ChangeSet.Type.UPSERT);
      GenericEntity genericEntity = entityChange.getEntity();
      Assert.assertNotNull(genericEntity);
      Assert.assertEquals(genericEntity.getId(), appUuidEntityId.toString());
    } finally {
      // Runs even when an assertion fails, removing the row from the shared schema so later tests
      // start without it.
      applicationDao.delete(new EntityReference(appUuidEntityId,
        TopologyMetadata.APPLICATION_ENTITY_TYPE_ID, MdsMetadata.SYSTEM_ACCOUNT_ID));
    }
  }

  /**
   * Guice bindings for the handler's injected dependencies. configure runs inside createInjector,
   * after initMocks, so it stubs the mocks made for the current test.
   */
  private class TestingModule extends AbstractModule {
    @Override
    @SuppressWarnings("unchecked")
    protected void configure() {
      EntityStore entityStore = new DummyStore();
      bind(EntityStore.class).toInstance(entityStore);

      // Application-type lookups return the real DAO, so reads made through the transaction
      // context hit the database.
      Mockito.when(transactionContext.getDao(Matchers.eq(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID)))
          .thenReturn(applicationDao);
      Mockito.when(transactionContext.getPersistenceHandle()).thenReturn(null);
      /// mock loginService
      RequestContextLoginService loginService = Mockito.spy(RequestContextLoginService.class);
      Mockito.doNothing().when(loginService).loginAsSystem();
      Mockito.doNothing().when(loginService).logout();
      Mockito.doNothing().when(loginService).login(any(RequestContext.class));
      bind(RequestContextSessionService.class).toInstance(sessionService);
      bind(RequestContextLoginService.class).toInstance(loginService);
      bind(EntitySearchResource.class).toInstance(entitySearchResource);

      // Answers every sync with a FULL_SYNC response and records its change set into the shared
      // captor.
      Mockito.when(entitySearchResource.sync(changeSetArgumentCaptor.capture()))
          .thenReturn(new SyncResponse(SyncResponseCode.FULL_SYNC));

      bind(AccountResource.class).toInstance(Mockito.mock(AccountResource.class));
      bind(PubSubService.class).toInstance(Mockito.mock(PubSubService.class));

      // entity search migration DAO
      EntitySearchMigrationResource entitySearchMigrationResourceMock =
        Mockito.mock(EntitySearchMigrationResource.class);
      bind(EntitySearchMigrationResource.class).toInstance(entitySearchMigrationResourceMock);
      JdbiEntitySearchMigrationDao migrationDaoMock = Mockito.mock(JdbiEntitySearchMigrationDao.class);
      bind(JdbiEntitySearchMigrationDao.class).toInstance(migrationDaoMock);
      // Reports no stored migration rows for any handle.
      Mockito.when(migrationDaoMock.getAll(Matchers.any(Handle.class))).thenReturn(Collections.emptyList());
    }
  }

  /**
   * Runs each callback at once on the mocked transaction context with no commit or rollback; the
   * read-only variant behaves the same way.
   */
  private class DummyStore implements EntityStore {
    @Override
    public <T> T executeTransaction(EntityStoreTransactionCallback<T> transactionCallback) {
      TransactionContext transactionContext = getTransactionContext().get();
      return transactionCallback.doTransaction(transactionContext);
    }

    @Override
    public <T> T executeTransactionReadOnly(EntityStoreTransactionCallback<T> transactionCallback) {
      TransactionContext transactionContext = getTransactionContext().get();
      return transactionCallback.doTransaction(transactionContext);
    }

    @Override
    public Optional<TransactionContext> getTransactionContext() {
      return Optional.of(transactionContext);
    }
  }

  @Override
  protected String getSchema() {
    // This is the same schema name that TopologyServiceInfo reports.
    return "mds_topology";
  }

  @Override
  @AfterMethod
  public void tearDownMethod() {
    super.tearDownMethod();
  }

  @AfterClass
  public void tearDown() {
    // Closes the shared handle once, after all tests in the class.
    dbi.close(handle);
  }

  /**
   * Builds an unsaved application in the system account with current create and modify times,
   * random creator and modifier ids, and the APM type.
   */
  public static ApplicationEntity createApplication(UuidEntityId entityId, String name) {
    ApplicationEntity entity =
      new ApplicationEntity(entityId, name, MdsMetadata.SYSTEM_ACCOUNT_ID);
    entity.setModifiedOn(DateTime.now().getMillis());
    entity.setModifiedBy(new UuidEntityId(UUID.randomUUID()));
    entity.setCreatedOn(DateTime.now().getMillis());
    entity.setCreatedBy(new UuidEntityId(UUID.randomUUID()));
    entity.setDescription("some description here");
    entity.setType(Model.Application.ApplicationType.APM.name());
    entity.setEnvironmentProperties("some env properties here");
    return entity;
  }
}
