/*
 * Credential vault grid query: sort settings plus nullable search text and page offset key.
 */
package com.appdynamics.ui.api.eum.synthetic.dto.credentialVault;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.annotation.Nullable;

@UiCodeGen
public class EumSynthSecureCredentialVaultGridRequest {

    public EumSynthSecureCredentialVaultGridRequest() {
    }

    /**
     * Typed with the shared pages SortDirection, not this package's enum of the same name.
     */
    public com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection sortDirection;
    public SortColumnName sortColumnName;
    @Nullable
    public String searchString;
    @Nullable
    public String pageOffsetKey;
}
