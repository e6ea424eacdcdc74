/*
 * Credential list returned to the UI with a nullable page offset key; the list itself starts null.
 */
package com.appdynamics.ui.api.eum.synthetic.dto.credentialVault;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import javax.annotation.Nullable;

@UiCodeGen
public class EumSynthCredentialsDataResponse {
    public EumSynthCredentialsDataResponse() {
    }

    public List<EumSynthCredential> credentials;
    @Nullable
    public String pageOffsetKey;
}
