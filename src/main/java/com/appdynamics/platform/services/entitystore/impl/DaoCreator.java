/*
 * Declares a factory that reports which persistable type id it serves and builds the DAO for that
 * type from an identity client, a request session service, a lifecycle state recorder and a
 * persistence handle of type H.
 */
package com.appdynamics.platform.services.entitystore.impl;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.dao.BaseDao;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

public interface DaoCreator<T extends BaseDao<?>, H> {

    NameEntityId getPersistableTypeId();

    T createDao(IdentityAccessClient identityAccessClient, RequestContextSessionService rcss, LifeCycleStateRecorder stateRecorder, H persistenceContextHandle);

}
