/*
 * Binds two singleton bridges that let the metric query operator use controller services and run a
 * one-off hierarchy migration. The controller bridge runs callers' suppliers inside a SUPPORTS
 * transaction block, optionally under a temporary account override that is put back afterwards. It
 * also answers entity liveness checks and turns metric match criteria into an entity result set.
 * The migration bridge drives the fill-hierarchy migration over connections from the data source
 * named "MQS". It prepares, processes batches until one reports no more work, cleans up, and
 * commits after each of these steps.
 */
package com.appdynamics.metric.query.operator;

import com.appdynamics.alerting.entitystash.RelevantAppEntities;
import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.controller.migration.background_disabled.V20181023171923__MQS302_FillMetricHierarchy;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metric.query.EntityResultSet;
import com.appdynamics.metric.query.EntityResultUtils;
import com.appdynamics.metric.query.MetricQueryEntityDefinition;
import com.appdynamics.metric.query.spi.FillMetricHierarchyMigrationBridge;
import com.appdynamics.metric.query.spi.MqsOperatorControllerBridge;
import com.appdynamics.platform.ControllerRequestContextService;
import com.appdynamics.platform.dashboard.CustomDashboardLimitManager;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.sql.Connection;
import java.util.function.Supplier;

import javax.ejb.TransactionAttributeType;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqsOperatorModule extends AbstractModule {
  @Provides
  @Singleton
  public MqsOperatorControllerBridge mqsOperatorControllerBridge(IPersistenceManager persistenceManager, MdsIdentityAccessClient identityAccessClient, RelevantAppEntitiesFactory relevantAppEntitiesFactory, EntityLivenessTracker entityLivenessTracker) {
    return new MqsOperatorControllerBridgeImpl(persistenceManager, identityAccessClient, relevantAppEntitiesFactory, entityLivenessTracker);
  }

  @Provides
  @Singleton
  public FillMetricHierarchyMigrationBridge fillMetricHierachyMigrationBridge(@Named("MQS") DataSource dataSource) {
    return new FillMetricHierachyMigrationBridgeImpl(dataSource);
  }

  /**
   * All fields are final and set once in the constructor. Beyond the per-instance limit manager,
   * any state a call touches lives in the injected services or the request context.
   */
  private static class MqsOperatorControllerBridgeImpl implements MqsOperatorControllerBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger(MqsOperatorControllerBridgeImpl.class);

    private final IPersistenceManager persistenceManager;
    private final CustomDashboardLimitManager dashboardLimitsManager;
    private final MdsIdentityAccessClient identityAccessClient;
    private final RelevantAppEntitiesFactory relevantAppEntitiesFactory;
    private final EntityLivenessTracker entityLivenessTracker;

    private MqsOperatorControllerBridgeImpl(IPersistenceManager persistenceManager, MdsIdentityAccessClient identityAccessClient, RelevantAppEntitiesFactory relevantAppEntitiesFactory, EntityLivenessTracker entityLivenessTracker) {
      this.persistenceManager = persistenceManager;
      this.identityAccessClient = identityAccessClient;
      this.relevantAppEntitiesFactory = relevantAppEntitiesFactory;
      this.entityLivenessTracker = entityLivenessTracker;

      // Created here rather than injected, so each bridge instance has its own limit manager.
      this.dashboardLimitsManager = new CustomDashboardLimitManager();
    }

    @Override
    public <T> T runWithinContext(Supplier<T> supplier) {
      // SUPPORTS joins the caller's transaction if there is one. Otherwise the supplier runs
      // without a transaction.
      return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.SUPPORTS, supplier::get);
    }

    @Override
    public <T> T runWithinContext(long overrideAccountId, String operation, Supplier<T> supplier) {
      return persistenceManager.runWithinTransactionAttributeBlock(
          TransactionAttributeType.SUPPORTS,
          () -> {
            // The prior override is restored in the finally. A null prior means none was set, so
            // it is reset instead of set.
            Long currentAccountId = ControllerRequestContextService.getCurrentAccountOverrideId();

            try {
              ControllerRequestContextService.setCurrentAccountId(overrideAccountId);

              LOGGER.info("Executing operation ('{}') as {} for {}", operation, overrideAccountId, currentAccountId);
              return supplier.get();
            } finally {
              if (currentAccountId == null) {
                ControllerRequestContextService.resetCurrentAccountId();
              } else {
                ControllerRequestContextService.setCurrentAccountId(currentAccountId);
              }
            }
          }
      );
    }

    @Override
    public boolean filterByLiveness(MetricQueryEntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier) {
      return entityLivenessTracker.wasAlive(
          new MemoryEfficientEntityDefinition(entityDefinition.getType(), entityDefinition.getEntityId()),
          timeRangeSpecifier
      );
    }

    @Override
    public EntityResultSet translate(MetricMatchCriteria metricMatchCriteria) throws ServerException {
      RelevantAppEntities relevantEntities = relevantAppEntitiesFactory.createStash(metricMatchCriteria.getApplicationId());

      return EntityResultUtils.getEntitiesForMatchCriteria(
          relevantEntities,
          metricMatchCriteria.getAffectedEntityMatchCriteria(),
          metricMatchCriteria.getApplicationId(),
          dashboardLimitsManager,
          identityAccessClient
      );
    }
  }

  private static final class FillMetricHierachyMigrationBridgeImpl implements FillMetricHierarchyMigrationBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger(FillMetricHierachyMigrationBridgeImpl.class);

    private final DataSource dataSource;

    FillMetricHierachyMigrationBridgeImpl(DataSource dataSource) {
      this.dataSource = dataSource;
    }

    @Override
    public int runMigration() {
      // A fresh migration object is made per run, and the returned total is read from this
      // instance.
      V20181023171923__MQS302_FillMetricHierarchy migration = new V20181023171923__MQS302_FillMetricHierarchy();

      LOGGER.warn("ID000601: Custom migration start");
      try (Connection connection = dataSource.getConnection()) {
        // Autocommit is off so that prepare, each batch and cleanup commit separately. Batches
        // already committed are kept if a later batch fails.
        connection.setAutoCommit(false);
        boolean wasPrepared = migration.prepare(connection);

        // When prepare returns false, nothing is committed here and try-with-resources still
        // closes the connection.
        if (!wasPrepared) {
          LOGGER.warn("ID000601: Custom migration was skipped");
          // -1 tells a skipped migration apart from a run that processed 0 rows.
          return -1;
        }

        connection.commit();
        int count = 0;
        // do-while runs migrateNext at least once. The loop stops when it returns 0 or less, and
        // each batch commits before the next.
        do {
          count = migration.migrateNext(connection);
          connection.commit();
        } while (0 < count);

        // Cleanup runs once the loop ends, whether the last count was zero or negative.
        migration.cleanup(connection);
        connection.commit();

        LOGGER.warn("ID000601: Custom migration finished");
      } catch (Exception e) {
        LOGGER.error("ID000601: Custom migration failed", e);
        // Any failure is rethrown unchecked. Work after the last commit is not committed, and
        // try-with-resources closes the connection.
        throw new RuntimeException(e);
      }

      // This line is reached only on success. Skips have already returned -1 and failures have
      // thrown.
      return migration.getTotalProcessed();
    }

    @Override
    public void releaseMigrationLock() {
      V20181023171923__MQS302_FillMetricHierarchy.releaseMigrationLock();
    }

    @Override
    public boolean isRunning() {
      return V20181023171923__MQS302_FillMetricHierarchy.isRunning();
    }
  }
}
