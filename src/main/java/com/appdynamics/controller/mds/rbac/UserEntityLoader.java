/*
 * Loads controller users; getMdsAccountIdForEntity picks the MDS account each user is written to.
 */
package com.appdynamics.controller.mds.rbac;

import com.fenvetra.ee.controller.api.dto.User;
import java.util.Collection;

public interface UserEntityLoader {

    User getById(long controllerId);

    String getMdsAccountIdForEntity(long controllerId);

    Collection<Long> getAllIds();
}
