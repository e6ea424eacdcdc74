/*
 * Loads a controller node by id, lists every node id, and gives the MDS account id a node is
 * written under.
 */
package com.appdynamics.controller.mds.topology;

import java.util.Collection;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;

public interface NodeEntityLoader {

    ApplicationComponentNode getById(long controllerId);

    String getMdsAccountIdForEntity(long controllerId);

    Collection<Long> getAllIds();
}
