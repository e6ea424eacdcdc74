/*
 * Sets up a Guice injector for entity store integration tests, then starts the entity store before
 * the test class runs and stops it afterwards. The injector mixes mocked collaborators
 * (meta-metadata, search, graph, traversals and identity access) with real store, request, time,
 * pub-sub and cache modules, and adds modules supplied by the subclass. Subclasses provide those
 * modules, the schema name, the upgrade class and a fresh configuration object. The order is
 * fixed: perf settings are read, the injector is built, the configuration is made, the journal
 * processor is switched to synchronous draining, and only then is the store run.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyCollection;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.when;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.cache.RedisCacheModule;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.TestRequestModule;
import com.appdynamics.platform.services.common.TestScsDecryptionUtilityManagerModule;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.ConfigurationManager;
import com.appdynamics.platform.services.config.DefaultConfigurationManager;
import com.appdynamics.platform.services.entitygraph.api.EntityGraphResource;
import com.appdynamics.platform.services.entitygraph.api.query.Traversals;
import com.appdynamics.platform.services.entitygraph.api.query.serialization.TraversalsSerializer;
import com.appdynamics.platform.services.entitysearch.api.EntitySearchResource;
import com.appdynamics.platform.services.entitystore.EntityStoreLifecycleListener;
import com.appdynamics.platform.services.entitystore.impl.EntityStoreModule;
import com.appdynamics.platform.services.entitystore.impl.journal.JournalSyncProcessor;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.jdbi.upgrade.BaseJdbiEntityStoreUpgrade;
import com.appdynamics.platform.services.metametadata.MetaMetadataResource;
import com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel;
import com.appdynamics.platform.services.pubsub.PubSubModule;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.appdynamics.platform.services.time.SystemTimeModule;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;

/**
 * Base class for all integration tests that involve EntityStore service related operations
 *
 * @param <C> Type of the configuration object
 * @param <U> Type of the upgrade process
 */
public abstract class BaseJdbiEntityStoreIntegrationTest<C extends JdbiServicePersistenceConfiguration, U extends BaseJdbiEntityStoreUpgrade<C>> extends BasePerfTest {

    private static final Logger log = LoggerFactory.getLogger(BaseJdbiEntityStoreIntegrationTest.class);

    /**
     * Built once per test class in setupClass; teardownClass uses it again to look up the
     * lifecycle listener it stops.
     */
    protected Injector injector;
    /**
     * The configuration handed to run, kept so that stop receives the same object.
     */
    private C entityStoreConfig;

    /**
     * Both services are read from the injector only after the store has started, so they stay null
     * until setupClass finishes.
     */
    protected RequestContextLoginService loginService;
    protected RequestContextSessionService sessionService;

    /**
     * Overridable hook. The mock is stubbed before it is bound with toInstance, so every injection
     * point gets this one pre-stubbed client.
     */
    protected Module getRbacClientModule() {

        final IdentityAccessClient mockIdentityAccessClient = mock(IdentityAccessClient.class);
        resetMockRbacClient(mockIdentityAccessClient);
        return new AbstractModule() {
            @Override
            protected void configure() {
                bind(IdentityAccessClient.class).toInstance(mockIdentityAccessClient);
            }
        };
    }

    /**
     * Stubs the create check and the permission check to return true for any arguments, and makes
     * the entity-action permission allow all. Calling it again re-applies these permissive answers
     * over any narrower stubbing a test added.
     */
    protected void resetMockRbacClient(IdentityAccessClient mockIdentityAccessClient) {
        when(mockIdentityAccessClient.checkCreatePermission(anyString(), any(AccessibleEntityType.class), anyCollection())).thenReturn(true);
        when(mockIdentityAccessClient.checkPermission(anyString(), anyString(), any(AccessibleEntityType.class), any(AccessManagement.Permission.Action.class))).thenReturn(true);
        when(mockIdentityAccessClient.getEntityActionPermission(any(AccessibleEntityType.class), any(), any(AccessManagement.Permission.Action.class))).thenReturn(
                AccessManagement.EntityActionPermission.newBuilder().setAllowAll(true).build());
    }

    /**
     * Overridable hook so a subclass can swap the cache implementation; the default is the Redis
     * module.
     */
    protected Module getCacheModule() {
        return new RedisCacheModule();
    }


    /**
     * Overridable hook for the request-scope module; the default is the test request module.
     */
    protected Module getRequestModule() {
        return new TestRequestModule();
    }

    /**
     * super.setupClass() runs first, so the iteration, thread and scale settings are resolved
     * before the store starts. Guice rejects a key that is bound in two modules, so modules from
     * getModules must not rebind anything bound here.
     */
    @BeforeClass
    @Override
    protected void setupClass() {
        super.setupClass();
        final List<Module> list = new ArrayList<>();
        list.add(new AbstractModule() {
            @Override
            protected void configure() {
                // The mock is created and stubbed inside configure, so it already answers
                // lifecycle lookups when the injector is built.
                final MetaMetadataResource metaMetadataResource = mock(MetaMetadataResource.class);
                resetMock(metaMetadataResource);
                bind(MetaMetadataResource.class).toInstance(metaMetadataResource);
                bind(EntitySearchResource.class).toInstance(mock(EntitySearchResource.class));
                bind(EntityGraphResource.class).toInstance(mock(EntityGraphResource.class));
                bind(Traversals.class).toInstance(mock(Traversals.class));
                bind(TraversalsSerializer.class).toInstance(mock(TraversalsSerializer.class));
                // Unlike the resources above, the configuration manager is bound to its real
                // default implementation and is not mocked.
                bind(ConfigurationManager.class).to(DefaultConfigurationManager.class);
            }
        });
        list.add(new JdbiEntityStoreModule());
        list.add(new EntityStoreModule());
        list.add(getRequestModule());
        list.add(new SystemTimeModule());
        list.add(new PubSubModule());
        list.add(getCacheModule());

        // Install module specific to the entity store that is to be used
        // Sub-class is expected to implement the module specific to the entity store type
        final List<Module> testSpecific = getModules();
        list.addAll(testSpecific);
        // The permissive identity-access module is added after the subclass modules, but it binds
        // only the IdentityAccessClient key.
        list.add(getRbacClientModule());
        list.add(new TestScsDecryptionUtilityManagerModule());
        injector = Guice.createInjector(list);
        // The configuration is built by getConfig, not by the injector, so subclasses control it
        // through createConfig and getConfig overrides.
        entityStoreConfig = getConfig();
        final EntityStoreLifecycleListener entityStore = injector.getInstance(EntityStoreLifecycleListener.class);
        // Synchronous for event processing to avoid racing conditions
        final JournalSyncProcessor journalSyncProcessor = injector.getInstance(JournalSyncProcessor.class);
        // This must be set before run; otherwise journal events could be handled on another thread
        // while assertions are already running.
        journalSyncProcessor.setDrainJournalSynchronously(true);
        entityStore.run(entityStoreConfig);
        loginService = injector.getInstance(RequestContextLoginService.class);
        sessionService = injector.getInstance(RequestContextSessionService.class);
    }

    /**
     * reset clears earlier stubbing and recorded calls on the mock. Then every entity type string
     * gets the same lifecycle configuration: an empty type name, the listed numeric settings, and
     * overflow entity support turned off.
     */
    protected void resetMock(MetaMetadataResource metaMetadataResource) {
        reset(metaMetadataResource);
        when(metaMetadataResource.getEntityLifecycleConfiguration(anyString())).thenReturn(
                MetaMetadataModel.EntityLifecycleConfiguration.newBuilder()
                        .setEntityType("")
                        .setCreateRateLimitPerMinute(-1)
                        .setOverflowLimit(-1)
                        .setOverflowLimitEntitySupport(false)
                        .setSoftDeleteIntervalMillis(-1)
                        .setHardDeleteIntervalMillis(-1)
                        .build()
        );
    }

    @AfterClass
    protected void teardownClass() {
        // Stops the store with the same configuration object that run received in setupClass.
        final EntityStoreLifecycleListener entityStore = injector.getInstance(EntityStoreLifecycleListener.class);
        entityStore.stop(entityStoreConfig);
    }

    protected abstract List<Module> getModules();

    protected abstract String getSchema();

    protected abstract Class<U> getUpgradeClass();

    protected abstract C createConfig();

    /**
     * Takes a new object from createConfig, then fills in credentials, the connection URL, the
     * schema from getSchema and synchronous entity sync. Subclasses can override it and adjust the
     * result returned by super.
     */
    protected C getConfig() {
        final C entityStoreConfig = createConfig();
        entityStoreConfig.setDbUser("controller");
        entityStoreConfig.setDbPassword("controller");
        entityStoreConfig.setDbUrl("jdbc:mysql://localhost?nullNamePatternMatchesAll=true");
        entityStoreConfig.setSchemaName(getSchema());
        entityStoreConfig.setShouldSyncEntitiesSynchronously(true);
        return entityStoreConfig;
    }

    /**
     * Builds a protobuf tag that is always marked USER_DEFINED, whatever name and value are given.
     */
    protected CommonModel.Tag createTag(String tagName, String tagValue) {
        return CommonModel.Tag.newBuilder()
                .setName(tagName)
                .setValue(tagValue)
                .setTagType(CommonModel.TagType.USER_DEFINED).build();
    }
}
