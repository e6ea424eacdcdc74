/*
 * Loads a controller machine instance by id, lists every machine id, and gives the MDS account id
 * a machine is written under.
 */
package com.appdynamics.controller.mds.topology;

import java.util.Collection;
import com.fenvetra.ee.controller.api.dto.MachineInstance;

public interface MachineEntityLoader {

    MachineInstance getById(long controllerId);

    String getMdsAccountIdForEntity(long controllerId);

    Collection<Long> getAllIds();
}
