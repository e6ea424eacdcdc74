/*
 * Points the shared JDBI DAO test base at the mds_topology schema.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiDaoTest;

import org.testng.annotations.BeforeClass;

public abstract class BaseJdbiTopologyDaoTest extends BaseJdbiDaoTest {

    @Override
    protected String getSchema() {
        return "mds_topology";
    }

    /**
     * Re-declared so TestNG runs setUp once before each subclass's tests.
     */
    @BeforeClass
    @Override
    public void setUp() {
        super.setUp();
    }
}
