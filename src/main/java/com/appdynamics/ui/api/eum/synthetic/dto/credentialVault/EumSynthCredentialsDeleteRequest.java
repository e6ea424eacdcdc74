/*
 * Names the credentials to delete; the list stays null until assigned.
 */
package com.appdynamics.ui.api.eum.synthetic.dto.credentialVault;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
public class EumSynthCredentialsDeleteRequest {
    public EumSynthCredentialsDeleteRequest() {
    }

    public List<String> credentialNames;
}
