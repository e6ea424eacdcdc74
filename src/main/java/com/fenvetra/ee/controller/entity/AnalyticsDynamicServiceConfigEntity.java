/*
 * Persists the analytics dynamic service settings: two nullable flags, enabled and agentless, with
 * an id taken from the shared sequence table. doFromDTO copies both flags from the DTO, doToDTO
 * builds the DTO from the id, version and flags, and toString prints those same four values.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name="analytics_dynamic_service_config")
public class AnalyticsDynamicServiceConfigEntity extends AEntity<AnalyticsDynamicServiceConfiguration> {
    public static final String TABLE_NAME = "analytics_dynamic_service_config";

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator="analytics_dynamic_service_config")
    @TableGenerator(name="analytics_dynamic_service_config",
            table="sequence",
            pkColumnName="seq_name",
            valueColumnName="seq_value",
            pkColumnValue="analytics_dynamic_service_config",
            allocationSize = 1
    )
    private Long id;

    /**
     * Boxed Boolean, so an unset flag stays null rather than defaulting to false.
     */
    @Column(name = "enabled")
    private Boolean enabled;

    @Column(name = "agentless")
    private Boolean agentless;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id){
        this.id = id;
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

    @Override
    protected AnalyticsDynamicServiceConfiguration doToDTO() {
        // getId().longValue() throws NullPointerException if the entity has no id yet. getVersion
        // is inherited from the parent class.
        return new AnalyticsDynamicServiceConfiguration(
                this.getId().longValue(),
                this.getVersion(),
                this.getEnabled(),
                this.getAgentless()
        );
    }

    @Override
    protected void doFromDTO(AnalyticsDynamicServiceConfiguration dto,
                             EntityManager entityManager,
                             Optional appEntityForBatchImport) throws IllegalObjectStateException {
        // A null DTO leaves both flags as they are instead of clearing them.
        if(dto == null) {
            return;
        }
        // Flags are copied as they are, so a null flag in the DTO overwrites the stored value with
        // null.
        this.enabled = dto.getEnabled();
        this.agentless = dto.getAgentless();
    }

    @Override
    public String toString() {
        return "AnalyticsDynamicServiceConfigEntity{" +
                "id=" + getId() +
                ", version=" + getVersion() +
                ", enabled=" + getEnabled()  +
                ", agentless=" + getAgentless()  +
                '}';
    }
}
