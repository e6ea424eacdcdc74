/*
 * Credential names split into two lists: those in the application and those not in it.
 */
package com.appdynamics.ui.api.eum.synthetic.dto.credentialVault;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
public class EumSynthCredentialsListResponse {

    public EumSynthCredentialsListResponse() {
    }

    public List<String> credentialNamesInApp;
    public List<String> credentialNamesNotInApp;
}
