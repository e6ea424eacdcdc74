/*
 * Persists two cache monitoring switches for a component configuration. doFromDTO lets the parent
 * class copy its shared fields, stores the two disable flags, then stamps lastModifiedTimestamp
 * with the current clock time. Every DTO import therefore counts as a change, even when the flags
 * are unchanged. doToDTO writes the shared fields and the flags back out but leaves the timestamp
 * out.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.memory.CacheConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.clock.ClockUtils;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "cache_configuration")
public class CacheConfigurationEntity extends AAppComponentConfigEntity<CacheConfiguration>
{

    /**
     * Generated from the sequence table row keyed cache_configuration, one id per table update.
     */
    @TableGenerator(name = "cache_configuration",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "cache_configuration",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "cache_configuration")
    private Long id;

    @Column(name = "disable_cache_monitoring", nullable = false)
    private boolean disableCacheMonitoring;

    @Column(name = "disable_standard_cache_frameworks", nullable = false)
    private boolean disableStandardCacheFrameworks;

    /**
     * Set only by updateConfigChangeTimestamp, which is public so other code can mark the
     * configuration changed without a full DTO import.
     */
    @Column(name = "last_modified_timestamp", nullable = false)
    private long lastModifiedTimestamp;

    @Override
    protected void doFromDTO(CacheConfiguration dto,
            EntityManager entityManager,
            Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        this.setDisableCacheMonitoring(dto.isDisableCacheMonitoring());
        this.setDisableStandardCacheFrameworks(dto.isDisableStandardCacheFrameworks());
        this.updateConfigChangeTimestamp();
    }

    public void updateConfigChangeTimestamp()
    {
        this.lastModifiedTimestamp = ClockUtils.getCurrentTime();
    }

    /**
     * Plain assignments: unlike the auditing entities in this package, these setters fire no
     * property change.
     */
    private void setDisableCacheMonitoring(boolean disableCacheMonitoring)
    {
        this.disableCacheMonitoring = disableCacheMonitoring;
    }

    private void setDisableStandardCacheFrameworks(boolean disableStandardCacheFrameworks)
    {
        this.disableStandardCacheFrameworks = disableStandardCacheFrameworks;
    }

    @Override
    protected CacheConfiguration doToDTO()
    {
        CacheConfiguration dto = new CacheConfiguration();
        // populate fills the fields owned by the parent class before the flags are added.
        super.populate(dto);
        dto.setDisableCacheMonitoring(disableCacheMonitoring);
        dto.setDisableStandardCacheFrameworks(disableStandardCacheFrameworks);
        return dto;
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

}
