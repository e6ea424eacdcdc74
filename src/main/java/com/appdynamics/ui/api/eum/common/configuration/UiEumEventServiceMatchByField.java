/*
 * Enumerates the two match-by fields: URL and page name.
 */
package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum UiEumEventServiceMatchByField {

    URL,
    PAGE_NAME
}
