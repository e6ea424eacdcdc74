/*
 * Holds one query's statistic values, keyed by the integer id of each QueryStatType, along with
 * the server, group, config and plan handle identifiers they belong to. Values go in through
 * addValue, either directly or via addAllValues from the map constructor. They come back out
 * through statValueAsLong and statValueAsString, which look them up by the same id.
 * collectPlanHandles reads planHandles first and then falls back to entries in the values map.
 */
package com.appdynamics.dbmon.api.dtos;

import com.google.common.base.MoreObjects;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QueryStatMeasurement {
    private long timestamp;
    private long queryId;
    private String groupId;
    private long serverId;
    private long configId;

    /**
     * Keys are QueryStatType.id() values such as 108 for PLAN_HANDLE. The map stays null until
     * addValue or setValues runs, and both read methods use it unchecked.
     */
    private Map<Integer,Number> values;
    private BigInteger[] planHandles;

    public QueryStatMeasurement(){

    }
    /**
     * The map must be non-null. Each entry is stored under its stat id, so {EXECUTIONS=7} becomes
     * values {1=7}.
     */
    public QueryStatMeasurement(Long queryId,Map<QueryStatType,Long> values){
        this.queryId = queryId;
        addAllValues(values);
    }

    public Map<Integer, Number> getValues() {
        return values;
    }

    public void setValues(Map<Integer, Number> values) {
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
     * Creates the map on first use even when type is null, then ignores a null type. A repeated
     * type overwrites its earlier value. Returns this so calls chain.
     */
    public QueryStatMeasurement addValue(QueryStatType type, Number value){
        if(values==null){
            values = new HashMap<Integer, Number>();
        }
        if(type!=null){
            values.put(type.id(),value);
        }
        return this;
    }

    public void addAllValues(Map<QueryStatType,Long> valuesToAdd){
        for(Map.Entry<QueryStatType,Long> entry:valuesToAdd.entrySet()){
            addValue(entry.getKey(),entry.getValue());
        }
    }

    /**
     * Returns 0 when the stat has no entry or holds null, so absence and a real zero look alike.
     * For example, {1=42} gives 42 for EXECUTIONS and 0 for CPU_TIME.
     */
    public Long statValueAsLong(QueryStatType stat){
        Long value = 0L;
        Number number = values.get(stat.id());
        if(number!=null){
            value = number.longValue();
        }
        return value;
    }

    public String statValueAsString(QueryStatType stat){
        String value = null;
        Number number = values.get(stat.id());
        // A BigInteger PLAN_HANDLE is written as lowercase hex with a 0x prefix, so 255 becomes
        // "0xff". Any other number uses String.valueOf, and a missing one yields null.
        if(stat==QueryStatType.PLAN_HANDLE&&number instanceof BigInteger){
            value = "0x"+((BigInteger) number).toString(16);
        }
        else if(number!=null){
            value = String.valueOf(number);
        }
        return value;
    }

    /**
     * Takes the first non-empty source in order: every element of planHandles as 0x hex, else the
     * PLAN_HASH_VALUE stat, else the PLAN_HANDLE stat. An empty array counts as no handles. For
     * example, planHandles null with values {8=12345} gives ["12345"].
     */
    public List<String> collectPlanHandles(){
        List<String> ret = new LinkedList<>();
        if(planHandles!=null){
            for(BigInteger planHandle:planHandles){
                ret.add("0x"+planHandle.toString(16));
            }
        }
        if(ret.isEmpty()){
            String planHandle = statValueAsString(QueryStatType.PLAN_HASH_VALUE);
            if(planHandle!=null&&!planHandle.equals("")){
                ret.add(planHandle);
            }
        }
        if(ret.isEmpty()){
            String planHandle = statValueAsString(QueryStatType.PLAN_HANDLE);
            if(planHandle!=null&&!planHandle.equals("")){
                ret.add(planHandle);
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestamp",timestamp)
                .add("queryId", queryId)
                .add("groupId", groupId)
                .add("serverId", serverId)
				.add("configId", configId)
                .add("values",values)
                .add("planHandles", planHandles)
                .toString();
    }


}
