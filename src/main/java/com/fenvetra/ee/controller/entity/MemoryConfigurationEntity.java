/*
 * Maps one memory-monitoring configuration row and converts it to and from its DTO. doFromDTO runs
 * the parent conversion, then copies the polling interval and the two monitoring flags through
 * private setters that report each old and new value via firePropertyChange, and last stamps the
 * modification time. doToDTO goes the other way: it fills the DTO from the parent, the linked
 * component id and the three settings. The timestamp stays in the row and is not copied out.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.memory.MemoryConfiguration;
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
@Table(name = "memory_configuration")
@MappedEntityType(EntityType.MEMORY_CONFIGURATION)
public class MemoryConfigurationEntity extends AAppComponentConfigEntity<MemoryConfiguration> {
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "memory_configuration")
    @TableGenerator(
            name = "memory_configuration",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "memory_configuration",
            allocationSize = 1)
    private Long id;

    /**
     * At least 1 whenever it is set through doFromDTO, because the setter rejects smaller values.
     */
    @Column(name = "memory_size_polling_interval_in_minutes", nullable = false)
    private int memorySizePollingIntervalInMinutes;

    @Column(name = "enable_memory_monitoring", nullable = false)
    private boolean enableMemoryMonitoring;

    @Column(name = "enable_cache_framework_size_monitoring", nullable = false)
    private boolean enableCacheFrameworkSizeMonitoring;

    /**
     * Holds the ClockUtils time of the last doFromDTO or updateConfigChangeTimestamp call, and is
     * written even when no setting changed.
     */
    @Column(name = "last_modified_timestamp", nullable = false)
    private long lastModifiedTimestamp;

    @Override
    protected void doFromDTO(MemoryConfiguration dto, EntityManager entityManager, Optional dummy) throws IllegalObjectStateException {
        // The parent conversion runs first, so a rejected interval on the next step throws after
        // the parent has already applied its changes.
        super.doFromDTO(dto, entityManager, dummy);
        setMemorySizePollingIntervalInMinutes(dto.getMemorySizePollingIntervalInMinutes());
        setEnableCacheFrameworkSizeMonitoring(dto.isEnableCacheFrameworkSizeMonitoring());
        setEnableMemoryMonitoring(dto.isEnableMemoryMonitoring());
        // Stamped after the setters, so a rejected interval leaves the previous timestamp in
        // place.
        updateConfigChangeTimestamp();
    }

    /**
     * Public so callers can also mark a change outside doFromDTO.
     */
    public void updateConfigChangeTimestamp() {
        lastModifiedTimestamp = ClockUtils.getCurrentTime();
    }


    private void setMemorySizePollingIntervalInMinutes(int memorySizeComputationIntervalInMinutes) {
        // Example: 0 or -5 throws IllegalArgumentException, while 1 is accepted.
        if (memorySizeComputationIntervalInMinutes < 1) {
            throw new IllegalArgumentException("Memory size polling interval cannot be less than  1 minutes");
        }
        // Fired before the assignment so the event carries the previous value as the old value.
        firePropertyChange("memorySizePollingIntervalInMinutes", this.memorySizePollingIntervalInMinutes, memorySizeComputationIntervalInMinutes);
        this.memorySizePollingIntervalInMinutes = memorySizeComputationIntervalInMinutes;
    }

    private void setEnableMemoryMonitoring(boolean enableMemoryMonitoring) {
        firePropertyChange("enableMemoryMonitoring", this.enableMemoryMonitoring, enableMemoryMonitoring);
        this.enableMemoryMonitoring = enableMemoryMonitoring;
    }

    private void setEnableCacheFrameworkSizeMonitoring(boolean enableCacheFrameworkSizeMonitoring) {
        firePropertyChange("enableCacheFrameworkSizeMonitoring", this.enableCacheFrameworkSizeMonitoring, enableCacheFrameworkSizeMonitoring);
        this.enableCacheFrameworkSizeMonitoring = enableCacheFrameworkSizeMonitoring;
    }

    @Override
    protected MemoryConfiguration doToDTO() {
        MemoryConfiguration dto = new MemoryConfiguration();
        super.populate(dto);
        // Requires the entity to be linked to an application component already; the id comes from
        // that link, not from the DTO.
        dto.setApplicationComponentId(getApplicationComponent().getId());
        dto.setEnableCacheFrameworkSizeMonitoring(enableCacheFrameworkSizeMonitoring);
        dto.setEnableMemoryMonitoring(enableMemoryMonitoring);
        dto.setMemorySizePollingIntervalInMinutes(memorySizePollingIntervalInMinutes);

        return dto;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }
}
