/*
 * Measures the application–tier relationship DAO under load, reusing the fixtures and item factory
 * of its functional test. It first creates SCALE_TEST_LIMIT relationships one at a time and then
 * reads each back by its left-hand entity NUM_OF_ITERATIONS times. Finally it asserts that the
 * average milliseconds per write and per read stay under fixed thresholds.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationTierEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Performance test for the application tier entity relationship jdbi implementation
 */
@Test
public class JdbiTopologyEntityRelationshipDaoPerfTest extends JdbiApplicationTierEntityRelationshipItemDaoTest {

  private static final Logger logger = Logger.getLogger(JdbiTopologyEntityRelationshipDaoPerfTest.class.getName());
  /**
   * The thresholds are average milliseconds per operation: under 2 ms per read and under 10 ms per
   * write.
   */
  private static final int READ_LATENCY_THRESHOLD = 2;
  private static final int WRITE_LATENCY_THRESHOLD = 10;

  @Override
  @BeforeClass
  public void setupClass() {
    // Only delegates, so the base class's setup runs under this class's @BeforeClass.
    super.setupClass();
  }

  @Test
  public void testScale() {
    final JdbiApplicationTierEntityRelationshipDao dao = createDao();
    final long begin = System.currentTimeMillis();
    final List<ApplicationTierEntityRelationshipItem> items = new ArrayList<>();
    for (int i = 0; i < SCALE_TEST_LIMIT; i++) {
      final ApplicationTierEntityRelationshipItem item = createTestItem();
      dao.create(item);
      items.add(item);
    }
    final long endWriting = System.currentTimeMillis();
    for (int i = 0; i < NUM_OF_ITERATIONS; i++) {
      for (final ApplicationTierEntityRelationshipItem item : items) {
        // Builds the reference from the item's own left-hand id, type and account, so each lookup
        // must find at least the item that was just written.
        final EntityReference<?> lhsRef = new EntityReference<>(item.getLhsEntity(), item.getLhsType(), item.getAccountId());
        final List<ApplicationTierEntityRelationshipItem> result = dao.getRelationshipsByLhs(lhsRef);
        Assert.assertNotNull(result);
        Assert.assertFalse(result.isEmpty());
      }
    }
    // This count is the divisor for the read average.
    final int totalRead = NUM_OF_ITERATIONS * items.size();
    final long endReading = System.currentTimeMillis();

    final long writeTimeTaken = (endWriting - begin);
    final long readTimeTaken = (endReading - endWriting);
    logger.log(Level.INFO, "ID000141 created {0} accounts in {1} msec", new Object[]{items.size(), writeTimeTaken});
    logger.log(Level.INFO, "ID000141 read {0} accounts in {1} msec", new Object[]{totalRead, readTimeTaken});

    // Long division drops any fraction, so the averages are whole milliseconds rounded down. For
    // example, 1500 ms spread over 1000 reads gives 1, which passes the read threshold of 2.
    final long readLatency = (readTimeTaken / totalRead);
    // Divides by SCALE_TEST_LIMIT, which equals items.size(), because one item is created per loop
    // pass.
    final long writeLatency = (writeTimeTaken / SCALE_TEST_LIMIT);
    logger.info("writeLatency: " + writeLatency);
    Assert.assertTrue(readLatency < READ_LATENCY_THRESHOLD);
    Assert.assertTrue(writeLatency < WRITE_LATENCY_THRESHOLD);

  }
}
