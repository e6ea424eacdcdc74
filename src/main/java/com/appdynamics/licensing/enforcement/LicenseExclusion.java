/*
 * Answers, for one entity definition, whether it is excluded.
 */
package com.appdynamics.licensing.enforcement;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;

public interface LicenseExclusion {

    boolean isExcluded(EntityDefinition machineEntity);
}
