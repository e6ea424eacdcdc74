/*
 * Loads a controller application by id, lists every application id, and gives the MDS account id
 * an application is written under.
 */
package com.appdynamics.controller.mds.topology;

import java.util.Collection;

public interface ApplicationEntityLoader {

    com.fenvetra.ee.controller.api.dto.Application getById(long controllerId);

    String getMdsAccountIdForEntity(long controllerId);

    Collection<Long> getAllIds();
}
