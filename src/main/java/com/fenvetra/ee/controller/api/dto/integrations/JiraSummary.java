/*
 * Carries the summary of one issue-tracker issue as a serializable bean: an id, a key, a link to
 * browse it, its status with an icon link, and its assignee's display name and avatar link. Every
 * property is set on its own through a plain setter with no validation, so a reader must allow for
 * any of them to be null.
 */
package com.fenvetra.ee.controller.api.dto.integrations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Summary of one issue: id, key, link, status and assignee.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class JiraSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so it stays null when no id was set rather than defaulting to zero.
     */
    private Long id;
    private String key;
    /**
     * Link to the issue, kept exactly as given; nothing here checks that it is a well-formed URL.
     */
    private String browseUrl;
    private String status;
    private String statusIconUrl;
    private String assigneeDisplayName;
    private String avatarUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBrowseUrl() {
        return browseUrl;
    }

    public void setBrowseUrl(String browseUrl) {
        this.browseUrl = browseUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusIconUrl() {
        return statusIconUrl;
    }

    public void setStatusIconUrl(String statusIconUrl) {
        this.statusIconUrl = statusIconUrl;
    }

    public String getAssigneeDisplayName() {
        return assigneeDisplayName;
    }

    public void setAssigneeDisplayName(String assigneeDisplayName) {
        this.assigneeDisplayName = assigneeDisplayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
