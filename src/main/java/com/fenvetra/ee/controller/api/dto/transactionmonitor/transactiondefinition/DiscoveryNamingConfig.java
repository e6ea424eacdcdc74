/*
 * Pairs a naming scheme type with its name-value properties. Both the setter and the varargs
 * constructor store the given array itself, and the getter hands back that same array.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.io.Serializable;

/**
 * The naming scheme of discovered transactions with its properties.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DiscoveryNamingConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String namingSchemeType;
    private NameValuePair[] properties;

    /**
     * Leaves both fields null until the setters run.
     */
    public DiscoveryNamingConfig() {
    }

    public String getNamingSchemeType() {
        return namingSchemeType;
    }

    public void setNamingSchemeType(String namingSchemeType) {
        this.namingSchemeType = namingSchemeType;
    }

    public NameValuePair[] getProperties() {
        return properties;
    }

    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }

    /**
     * When called with only a type, varargs passes an empty properties array, whereas the
     * no-argument constructor leaves properties null.
     */
    public DiscoveryNamingConfig(String namingSchemeType, NameValuePair... properties) {
        this.namingSchemeType = namingSchemeType;
        this.properties = properties;
    }
}
