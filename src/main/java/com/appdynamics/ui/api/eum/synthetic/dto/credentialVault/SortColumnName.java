/*
 * Columns by which the credential vault grid can be sorted.
 */
package com.appdynamics.ui.api.eum.synthetic.dto.credentialVault;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum SortColumnName {
    KEY,
    LAST_MODIFIED_USER,
    LAST_MODIFIED_DATE
}
