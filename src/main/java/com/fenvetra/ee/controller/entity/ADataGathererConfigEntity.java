/*
 * Base for data gatherer config entities, mapped with JOINED inheritance so each subclass table
 * joins to adata_gatherer_config. It owns the generated id and three flags: attach to newly
 * discovered business transactions, enabled for APM and enabled for analytics. doFromDTO runs the
 * superclass conversion first and then copies the flags through setters that fire property
 * changes; populate copies them back out after the superclass fills its fields. The business
 * transaction set is the inverse side of a many-to-many link.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ADataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@Table(name = "adata_gatherer_config")
public abstract class ADataGathererConfigEntity<T extends ADataGathererConfig> extends AAppConfigEntity<T> {

    /**
     * Ids come from the seq_value of the row named adata_gatherer_config in table sequence;
     * allocationSize 1 means one id is taken per increment, with no block reserved ahead.
     */
    @TableGenerator(name="adata_gatherer_config", table="sequence", pkColumnName="seq_name", valueColumnName="seq_value", pkColumnValue="adata_gatherer_config", allocationSize=1)
    @Id
    @GeneratedValue(strategy=GenerationType.TABLE, generator="adata_gatherer_config")
    private Long id;

    @Column(name = "attach_to_new_discovered_bts")
    private boolean attachToNewDiscoveredBTs;

    /**
     * mappedBy makes dataGathererConfigs on BusinessTransactionEntity the owning side, so the join
     * rows follow that side's collection.
     */
    @ManyToMany (mappedBy = "dataGathererConfigs")
    private Set<BusinessTransactionEntity> businessTransactions = new HashSet<BusinessTransactionEntity>();

    @Column(name = "enabled_for_apm")
    private boolean enabledForApm;

    @Column(name = "enabled_for_analytics")
    private boolean enabledForAnalytics;

    @Override
    protected void doFromDTO(ADataGathererConfig dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // The DTO is cast to T without a check; superclass fields are applied before the flags.
        super.doFromDTO((T)dto, entityManager, AppOrComponentEntityForBatchInsert);

        setAttachToNewDiscoveredBTs(dto.isAttachToNewDiscoveredBTs());
        setEnabledForApm(dto.isEnabledForApm());
        setEnabledForAnalytics(dto.isEnabledForAnalytics());
    }

    private boolean isAttachToNewDiscoveredBTs() {
        return attachToNewDiscoveredBTs;
    }

    private void setAttachToNewDiscoveredBTs(boolean attachToNewDiscoveredBTs) {
        // Fired before assignment so the old flag value can be reported; the other two flag
        // setters keep the same order.
        this.firePropertyChange("attachToNewDiscoveredBTs", this.attachToNewDiscoveredBTs, attachToNewDiscoveredBTs);
        this.attachToNewDiscoveredBTs = attachToNewDiscoveredBTs;
    }

    @Override
    protected void populate(T configObject) {
        // Superclass fields are filled first, then the three flags.
        super.populate(configObject);
        configObject.setAttachToNewDiscoveredBTs(this.isAttachToNewDiscoveredBTs());
        configObject.setEnabledForApm(this.isEnabledForApm());
        configObject.setEnabledForAnalytics(this.isEnabledForAnalytics());
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    private boolean isEnabledForApm() {
        return enabledForApm;
    }

    private void setEnabledForApm(boolean enabledForApm) {
        this.firePropertyChange("enabledForApm", this.enabledForApm, enabledForApm);
        this.enabledForApm = enabledForApm;
    }

    private boolean isEnabledForAnalytics() {
        return enabledForAnalytics;
    }

    private void setEnabledForAnalytics(boolean enabledForAnalytics) {
        this.firePropertyChange("enabledForAnalytics", this.enabledForAnalytics, enabledForAnalytics);
        this.enabledForAnalytics = enabledForAnalytics;
    }
}
