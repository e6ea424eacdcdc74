/*
 * Describes one issue-tracker user as a serializable bean of three strings: a key, a display name
 * and an avatar link, each held exactly as its setter received it.
 */
package com.fenvetra.ee.controller.api.dto.integrations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A user of the issue tracker: key, display name and avatar.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class JiraUser implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No field is checked, so any of them may be null or empty. Since equals is not overridden,
     * two instances with the same key are still different objects.
     */
    private String key;
    private String displayName;
    private String avatarUrl;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
