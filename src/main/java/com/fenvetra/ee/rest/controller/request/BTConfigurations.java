/*
 * Holds business transaction configurations keyed by BT id, together with a timestamp. Jackson
 * builds the object through the annotated constructor. equals and hashCode both use exactly the
 * timestamp and the map, so equal objects always hash alike.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.util.Map;

/**
 * This domain object contains business transaction configurations keyed by BT id,
 * together with their timestamp.
 */
@GenProto
public class BTConfigurations implements SingularitySerializable {
	
	@IgnoreProtoGen
	private static final long serialVersionUID = 1L;

	@FieldPosition(2) private long timestamp;
	@FieldPosition(3) private Map<Long, BTConfiguration> configs;
	
    /**
     * Maps the JSON properties "timestamp" and "configurations"; the map is stored by reference,
     * not copied.
     */
    @JsonCreator
	public BTConfigurations(@JsonProperty("timestamp") long timestamp,
			@JsonProperty("configurations") Map<Long, BTConfiguration> configs) {
		super();
		this.timestamp = timestamp;
		this.configs = configs;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the configurations by BT id
	 */
	public Map<Long, BTConfiguration> getConfigurations() {
		return configs;
	}

	/**
	 * @param btIdVsSla the configurations by BT id to set
	 */
	public void setBtIdVsSLA(Map<Long, BTConfiguration> btIdVsSla) {
		this.configs = btIdVsSla;
	}    
	
	@Override
	public String toString() {
		// The text is labelled "BTSlaConfiguration" and spread over several lines.
		return new StringBuilder()
			.append("\nBTSlaConfiguration[")
			.append("\ntimestamp=").append(timestamp)
			.append("\n, btIdVsConfig=").append(configs)
			.append('\n')
			.append(']')
			.toString();
	}

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BTConfigurations)) return false;
        final BTConfigurations other = (BTConfigurations)o;
        // canEqual lets a subclass that overrides it refuse equality with this class, so that
        // a.equals(b) and b.equals(a) agree.
        if (!other.canEqual(this)) return false;
        if (this.getTimestamp() != other.getTimestamp()) return false;
        final Object this$configs = this.configs;
        final Object other$configs = other.configs;
        // Null-aware: two null maps are equal, while a null map and a non-null map are not.
        if (this$configs == null ? other$configs != null : !this$configs.equals(other$configs)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof BTConfigurations;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $timestamp = this.getTimestamp();
        // Folds the high 32 bits of the timestamp into the low 32, as Long.hashCode does.
        result = result * PRIME + (int)($timestamp >>> 32 ^ $timestamp);
        final Object $configs = this.configs;
        // A null map adds 43. For timestamp 0 with a null map the result is (1 × 59 + 0) × 59 + 43
        // = 3524.
        result = result * PRIME + ($configs == null ? 43 : $configs.hashCode());
        return result;
    }
    
}
