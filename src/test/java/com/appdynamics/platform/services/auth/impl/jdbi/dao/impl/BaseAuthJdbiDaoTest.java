/*
 * Test base that extends the shared JDBI DAO test and reports mds_auth as its schema.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiDaoTest;

public class BaseAuthJdbiDaoTest extends BaseJdbiDaoTest {

    @Override
    protected String getSchema() {
        return "mds_auth";
    }

}
