/*
 * Reads optional NUM_OF_ITERATIONS, NUM_OF_THREADS and SCALE_TEST_LIMIT system properties before
 * the class's tests run, replacing the defaults.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.annotations.BeforeClass;

public abstract class BasePerfTest {

  private static final Logger log = LoggerFactory.getLogger(BasePerfTest.class);

  protected int NUM_OF_ITERATIONS = 10;
  protected int NUM_OF_THREADS = 10;
  protected int SCALE_TEST_LIMIT = 100;

  @BeforeClass
  protected void setupClass() {
    // A missing property keeps the default. For example, -DNUM_OF_THREADS=4 sets 4, while a
    // non-numeric value makes Integer.parseInt throw and fails class setup.
    String value = System.getProperty("NUM_OF_ITERATIONS");
    if (value != null) {
      log.info("NUM_OF_ITERATIONS " + value);
      NUM_OF_ITERATIONS = Integer.parseInt(value);
    }

    value = System.getProperty("NUM_OF_THREADS");
    if (value != null) {
      log.info("NUM_OF_THREADS " + value);
      NUM_OF_THREADS = Integer.parseInt(value);
    }

    value = System.getProperty("SCALE_TEST_LIMIT");
    if (value != null) {
      log.info("SCALE_TEST_LIMIT " + value);
      SCALE_TEST_LIMIT = Integer.parseInt(value);
    }
  }
}
