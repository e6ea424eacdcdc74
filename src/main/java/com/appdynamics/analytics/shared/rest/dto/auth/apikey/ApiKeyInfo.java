/*
 * Describes one API key for transfer: who it belongs to, whether it is on, when it was made and
 * last changed, and what event access each kind of API gets. Getters and setters assign and return
 * the fields directly with no checks, so nulls and any long values are kept as given. Some fields
 * have a setter but no getter in this class.
 */
package com.appdynamics.analytics.shared.rest.dto.auth.apikey;

import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import java.io.Serializable;
import java.util.Map;

public class ApiKeyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private boolean enabled;
    private String globalAccountName;
    private String key;
    private String suffix;
    /**
     * Both times are plain longs, and no unit or zone is enforced here; each reads 0 until it is
     * set.
     */
    private long createdTime;
    private long lastModifiedTime;
    /**
     * The map is keyed by ApiType, so QUERY, PUBLISH and MANAGE_SCHEMA can each have at most one
     * permissions entry. The map is stored and returned as the same reference, not copied.
     */
    private Map<ApiType, EventAccessPermissions> apiTypeEventAccessPermissions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGlobalAccountName(String globalAccountName) {
        this.globalAccountName = globalAccountName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public Map<ApiType, EventAccessPermissions> getApiTypeEventAccessPermissions() {
        return apiTypeEventAccessPermissions;
    }

    public void setApiTypeEventAccessPermissions(Map<ApiType, EventAccessPermissions> apiTypeEventAccessPermissions) {
        this.apiTypeEventAccessPermissions = apiTypeEventAccessPermissions;
    }
}
