/*
 * Declares a local-only lookup of the default physical compute center, plus the name strings that
 * identify it.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.ComputeCenter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
@AS3CodeGen(exclude = true)
public interface IComputeCenterManager {

    /**
     * Name and type name hold one value.
     */
    String DEFAULT_PHYSICAL_COMPUTE_CENTER_NAME = "Physical";

    String PHYSICAL_COMPUTE_CENTER_TYPE_NAME = "Physical";

    ComputeCenter getDefaultPhysicalComputeCenter() throws ServerException;

}
