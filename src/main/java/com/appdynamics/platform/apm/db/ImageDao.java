/*
 * Supplies the generic JPADao operations for ImageEntity with Long keys, as a Guice singleton with
 * no queries of its own.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.ImageEntity;

import javax.persistence.EntityManager;

/**
 * Dao for {@link ImageEntity}
 *
 */
@Singleton
public class ImageDao extends JPADao<Long, ImageEntity> {
    @Inject
    public ImageDao(Provider<EntityManager> emProvider) {
        super(emProvider);

    }

}
