/*
 * Supplies the controller's JPA EntityManager and DataSource by overriding the Glassfish
 * persistence manager, and is bound as the IPersistenceManager by
 * GlassfishControllerPersistenceManagerModule.
 */
package com.appdynamics.controller.persistence;

import com.appdynamics.platform.persistence.EntityManagerInterceptor;
import com.appdynamics.platform.persistence.GlassfishPersistenceManager;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.model.EJBManagerBean;
import com.fenvetra.ee.controller.beans.model.IEJBManager;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

public class GlassfishControllerPersistenceManager extends GlassfishPersistenceManager implements IPersistenceManager {

    @Inject
    GlassfishControllerPersistenceManager(final IEJBManager ejbManager) {
        super(ejbManager);
    }

	@Override
	public EntityManager getEntityManager() {
		// The entity manager comes from the thread-local held by EntityManagerInterceptor, so a
		// caller gets the one bound to its current thread.
		return EntityManagerInterceptor.getThreadLocalEntityManager();
	}

	@Override
	public DataSource getDataSource() {
		// Fetched through the static EJBManagerBean accessor rather than through the ejbManager
		// handed to the superclass.
		return EJBManagerBean.getEJBManagerDirect().getDatasourceDirect();
	}

}
