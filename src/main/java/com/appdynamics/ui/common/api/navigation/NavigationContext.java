/*
 * Wraps an array of account name-value pairs, which must be given at construction because there is
 * no no-argument constructor and which the setter can replace; the array is kept and returned by
 * reference, never copied.
 */
package com.appdynamics.ui.common.api.navigation;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

@TSCodeGen(exclude = true)
public class NavigationContext {
    private NameValuePair[] accountProperties;

    public NavigationContext(NameValuePair[] accountProperties) {
        this.accountProperties = accountProperties;
    }

    public NameValuePair[] getAccountProperties() {
        return this.accountProperties;
    }

    public void setAccountProperties(NameValuePair[] accountProperties) {
        this.accountProperties = accountProperties;
    }
}
