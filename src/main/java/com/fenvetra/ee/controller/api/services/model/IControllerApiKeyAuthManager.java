package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;

import javax.ejb.Local;

@AS3CodeGen(exclude = true)
@Local
public interface IControllerApiKeyAuthManager
{
    /** Checks whether the given encoded API key is valid.
     */
    boolean isValidApiKey(String encodedKey);

    /**
     * Takes the same encoded key form as isValidApiKey.
     */
    String extractApiKeyId(String encodedKey);
}
