/*
 * Holds one issue-tracker project as a plain serializable bean with three string properties. Each
 * property is read and written through its own getter and setter with no checks, so any of them
 * may be null until set.
 */
package com.fenvetra.ee.controller.api.dto.integrations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A project of the issue tracker.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class JiraProject implements Serializable {
    /**
     * Fixed serialization version id, so stored or sent instances stay readable while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String key;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
