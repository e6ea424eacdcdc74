/*
 * Carries the credentials to add or edit; the list stays null until assigned.
 */
package com.appdynamics.ui.api.eum.synthetic.dto.credentialVault;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
public class EumSynthCredentialsAddEditRequest {
    public EumSynthCredentialsAddEditRequest() {
    }

    public List<EumSynthCredential> credentials;
}
