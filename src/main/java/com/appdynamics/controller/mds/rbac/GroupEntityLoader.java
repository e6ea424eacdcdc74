/*
 * Loads controller user groups by id or by user, with the MDS account id of each group.
 */
package com.appdynamics.controller.mds.rbac;

import com.fenvetra.ee.controller.api.dto.Group;
import java.util.Collection;
import java.util.Set;

public interface GroupEntityLoader {

    Set<Group> getGroupsByUserId(long legacyUserId);

    Group getById(long controllerId);

    String getMdsAccountIdForEntity(long controllerId);

    Collection<Long> getAllIds();
}
