/*
 * Holds a binding class name and an array of getter names as a plain serializable bean.
 * Constructors and setters store the values as given, with no checks, and the getter returns the
 * same array instance.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Names a transaction from an XML to Java binding class and a getter chain.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class XMLJavaBindingConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bindingClassName;
    private String[] chainedGetter;

    public XMLJavaBindingConfig() {
    }

    /**
     * Nulls are kept as null; the array is not copied, so later changes to it by the caller show
     * through getChainedGetter.
     */
    public XMLJavaBindingConfig(String bindingClassName, String[] chainedGetter) {
        this.bindingClassName = bindingClassName;
        this.chainedGetter = chainedGetter;
    }

    public String getBindingClassName() {
        return bindingClassName;
    }

    public void setBindingClassName(String bindingClassName) {
        this.bindingClassName = bindingClassName;
    }

    public String[] getChainedGetter() {
        return chainedGetter;
    }

    public void setChainedGetter(String[] chainedGetter) {
        this.chainedGetter = chainedGetter;
    }

}
