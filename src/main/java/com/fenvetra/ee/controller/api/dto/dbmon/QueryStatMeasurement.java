/*
 * Holds one sample of per-query statistics: a timestamp, query, group, server and config ids, a
 * map of stat values keyed by QueryStatType id, and an optional array of plan handles. Values go
 * in through addValue, either directly or through addAllValues and the two-argument constructor.
 * They come out typed through statValueAsLong and statValueAsString. collectPlanHandles takes plan
 * handles from the array, or if it yields nothing, from one of two stats in the map read through
 * statValueAsString.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 *  This POJO represents data points for ALL QueryStatType properties
 */
@IgnoreProtoGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class QueryStatMeasurement implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setTimestamp is called; nothing in this class sets it otherwise.
	 */
	private long timestamp;

	/*
	 * ID of the Query that the values were recorded for
	 */
	private long queryId;

    private String groupId;

    /*
     * server ID that this point is reporting for
     */
    private long serverId;

    private long configId;

    /*
     * a map of QueryStatType IDs to Query statistic values.
    */
    private Map<Integer,Number> values;

    // a vector of plan handles
    private BigInteger[] planHandles;

    public QueryStatMeasurement() {

    }

    /**
     * Unboxes queryId, so a null Long throws NullPointerException; a null values map fails the
     * same way inside addAllValues.
     */
    public QueryStatMeasurement(Long queryId, Map<QueryStatType, Long> values) {
        this.queryId = queryId;
        addAllValues(values);
    }

    public Map<Integer,Number> getValues() {
		return values;
	}

    public void setValues(Map<Integer,Number> values) {
		this.values = values;
	}

    public void setQueryId(long queryId) {
        this.queryId = queryId;
    }

    public long getQueryId() {
        return queryId;
    }

    public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long dbmonConfigId) {
        this.configId = dbmonConfigId;
    }

    public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public BigInteger[] getPlanHandles() {
        return planHandles;
    }

    public void setPlanHandles(BigInteger[] planHandles) {
        this.planHandles = planHandles;
    }

    /**
     * Creates the map on first use and stores the value under the type's int id, so a second value
     * for the same type replaces the first; returns this so calls can be chained.
     */
    public QueryStatMeasurement addValue(QueryStatType type, Long value) {
    	if (values == null) {
    		values = new HashMap<Integer,Number>();
    	}
        values.put(type.id(), value);
        return this;
    }

    public void addAllValues(Map<QueryStatType, Long> valuesToAdd) {
        for (Map.Entry<QueryStatType, Long> entry : valuesToAdd.entrySet()) {
            addValue(entry.getKey(), entry.getValue());
        }
    }

    // This method gets any stat that can be represented by a Long as a Long
    public Long statValueAsLong(QueryStatType stat) {
    	// A stat with no entry reads as 0, not null; values must already be non-null, because the
    	// get below is not guarded. A BigInteger keeps only its low 64 bits through longValue.
    	Long value = 0L;
    	Number number = values.get(stat.id());
    	if (number != null) {
    		value = number.longValue();
    	}
        return value;
    }

    // This method gets any stat that can be represented by a String as a String.
    public String statValueAsString(QueryStatType stat) {
    	 String value = null;
    	 Number obj = values.get(stat.id());
         // Only a PLAN_HANDLE stored as a BigInteger is written as hex, e.g. 255 gives "0xff"; any
         // other stored number uses its own toString, and a missing stat returns null.
         if(stat.equals(QueryStatType.PLAN_HANDLE) && obj instanceof BigInteger) {
          value = "0x" + ((BigInteger)obj).toString(16);
         } else if (obj != null) {
         	value = String.valueOf(obj);
         }
         return value;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QueryStatMeasurement{");
        sb.append("timestamp=").append(timestamp);
        sb.append(", queryId=").append(queryId);
        sb.append(", groupId=").append(groupId);
        sb.append(", serverId=").append(serverId);
        sb.append(", configId=").append(configId);
        sb.append(", values=").append(values);
        // Arrays.toString prints the handle values, where appending the array itself would print
        // only its identity.
        sb.append(", planHandles=").append(Arrays.toString(planHandles));
        sb.append('}');
        return sb.toString();
    }

    public List<String> collectPlanHandles() {
        List<String> ret = new LinkedList<String>();
        // Prefer the plan handle vector; otherwise fall back to the plan hash value, then the single plan handle stat.
        if(planHandles!=null) {
            for (BigInteger planHandle : planHandles) {
                    ret.add("0x" + planHandle.toString(16));
            }
        }

        // Each fallback runs only if the steps before it added nothing, so at most one source
        // contributes; e.g. with no array and PLAN_HASH_VALUE stored as 42 the result is ["42"].
        if (ret.isEmpty()) {
            String planHandle = statValueAsString(QueryStatType.PLAN_HASH_VALUE);
            if (planHandle != null && !planHandle.equals("")) {
                ret.add(planHandle);
            }
        }

        if (ret.isEmpty()) {
            String planHandle = statValueAsString(QueryStatType.PLAN_HANDLE);
            if (planHandle != null && !planHandle.equals("")) {
                ret.add(planHandle);
            }
        }
        return ret;
    }

}
