/*
 * Adds an override flag and a config-change timestamp to the hierarchical config entity. When read
 * from a DTO, the flag is copied and the timestamp is reset from the clock. When written to a DTO,
 * both values go back out.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AGlobalHierarchicalConfigObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.clock.ClockUtils;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AGlobalHierarchicalConfigEntity<T extends AGlobalHierarchicalConfigObject>
											   extends AHierarchicalConfigEntity<T> {
	
	@Column(name = "override", nullable = false)
	private boolean override;
	
	/**
	 * Written only by updateConfigChangeTimestamp; it has no setter that takes a value.
	 */
	@Column(name = "config_change_timestamp", nullable = false)
    private long configChangeTimestamp;
		
	public void updateConfigChangeTimestamp() {
		configChangeTimestamp = ClockUtils.getCurrentTime();
	}
	
	public boolean isOverride() {
		return override;
	}
	
	public void setOverride(boolean override) {
		this.override = override;
	}
	
	public long getConfigChangeTimestamp() {
		return configChangeTimestamp;
	}
	
	 @Override
	    protected void doFromDTO(T dto, EntityManager em, Optional AppOrComponentEntityForBatchInsert)
	                                                              throws IllegalObjectStateException {
	        // The superclass runs first and sets the hierarchical key before the fields of this
	        // class are copied.
	        super.doFromDTO(dto, em, AppOrComponentEntityForBatchInsert);
	        setOverride(dto.isOverride());
	        // The time comes from ClockUtils, not from the DTO, so each import from a DTO marks
	        // the config as changed now.
	        updateConfigChangeTimestamp();
	        
	    }
	 
	 @Override
	    protected void populate(T dto) {
	        super.populate(dto);
	        dto.setOverride(this.isOverride());
	        // The DTO's timestamp receives the stored change time, the value stamped at the last
	        // import.
	        dto.setTimestamp(this.getConfigChangeTimestamp());
	    }

} // class
