/*
 * Persistent DTO that holds two nullable Boolean flags, enabled and agentless, next to the id and
 * version inherited from APersistentObject. The four-argument constructor fills id and version
 * through the inherited setters. deepCopy copies only the two flags. equals and hashCode each
 * start from the superclass result and then fold in both flags with null-aware checks, so the two
 * methods stay consistent with each other.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

/**
    This class represents the Analytics Dynamic Service Configuration
*/
@IgnoreProtoGen
@UiCodeGen
@TSCodeGen(exclude=true)
public class AnalyticsDynamicServiceConfiguration extends APersistentObject {

    /**
     * Boolean rather than boolean, so null is its own "unset" value: equals treats two nulls as
     * equal, and hashCode maps null to 0.
     */
    private Boolean enabled;
    private Boolean agentless;

    public AnalyticsDynamicServiceConfiguration() {
    }

    public AnalyticsDynamicServiceConfiguration(long id, int version, Boolean enabled, Boolean agentless) {
        setId(id);
        setVersion(version);
        this.enabled = enabled;
        this.agentless = agentless;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getAgentless() {
        return agentless;
    }

    public void setAgentless(Boolean agentless) {
        this.agentless = agentless;
    }

    /**
     * Copies only enabled and agentless, so the copy keeps the id and version that the no-argument
     * constructor leaves.
     */
    public AnalyticsDynamicServiceConfiguration deepCopy() {
        AnalyticsDynamicServiceConfiguration config = new AnalyticsDynamicServiceConfiguration();
        config.setEnabled(enabled);
        config.setAgentless(agentless);
        return config;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        AnalyticsDynamicServiceConfiguration that = (AnalyticsDynamicServiceConfiguration) o;

        // Each clause is true only when both sides are null or both are equal; for example,
        // enabled null against that.enabled FALSE makes the whole expression false.
        return !(enabled != null ? !enabled.equals(that.enabled) : that.enabled != null)
               && !(agentless != null ? !agentless.equals(that.agentless) : that.agentless != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With null flags each step adds 0, so an object with both flags null hashes to 31 * 31 *
        // super.hashCode().
        result = 31 * result + (enabled != null ? enabled.hashCode() : 0);
        result = 31 * result + (agentless != null ? agentless.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AnalyticsDynamicServiceConfiguration{" +
               "id=" + getId() +
               ", version=" + getVersion() +
               ", enabled=" + getEnabled() +
               ", agentless=" + getAgentless() +
               '}';
    }

}
