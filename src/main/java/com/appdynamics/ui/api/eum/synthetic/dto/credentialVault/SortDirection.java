/*
 * Two sort orders, ascending and descending, generated for the UI.
 */
package com.appdynamics.ui.api.eum.synthetic.dto.credentialVault;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum SortDirection {
    ASC,
    DESC
}
