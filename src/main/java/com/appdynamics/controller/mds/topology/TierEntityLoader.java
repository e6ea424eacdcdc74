/*
 * Loads a controller tier by id, lists every tier id, and gives the MDS account id a tier is
 * written under.
 */
package com.appdynamics.controller.mds.topology;

import java.util.Collection;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

public interface TierEntityLoader {

    ApplicationComponent getById(long controllerId);

    String getMdsAccountIdForEntity(long controllerId);

    Collection<Long> getAllIds();
}
