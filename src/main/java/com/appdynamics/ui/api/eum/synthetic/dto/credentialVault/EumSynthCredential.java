/*
 * One vault credential as sent to or from the UI, with its name, value, last-modifier details,
 * optional app id and version.
 */
package com.appdynamics.ui.api.eum.synthetic.dto.credentialVault;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.annotation.Nullable;

@UiCodeGen
public class EumSynthCredential {
    public EumSynthCredential() {
    }

    public String credentialName;
    public String credentialValue;
    public String lastModifiedUser;
    public Long lastModifiedTimestamp;
    @Nullable
    public Long appId;
    public Long version;
}
