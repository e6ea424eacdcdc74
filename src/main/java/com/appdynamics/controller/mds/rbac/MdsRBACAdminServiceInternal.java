/*
 * Reads a controller user's MDS user as root; null when unmapped.
 */
package com.appdynamics.controller.mds.rbac;

import com.appdynamics.platform.services.auth.dto.Model;

public interface MdsRBACAdminServiceInternal {

    Model.User getByLegacyIdAsRoot(long userId);
}
