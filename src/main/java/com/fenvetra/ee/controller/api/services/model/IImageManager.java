/*
 * Local EJB with a single no-argument hook, handleAccountDelete; the implementation decides which
 * account applies.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@AS3CodeGen(exclude = true)
@javax.ejb.Local
public interface IImageManager {
    public void handleAccountDelete() throws ServerException;
}
