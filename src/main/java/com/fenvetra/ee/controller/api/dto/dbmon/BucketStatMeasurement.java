/*
 * Carries one sample of per-bucket statistics for a server and config at a timestamp. The
 * statistic values sit in a map keyed by the integer id of a BucketStatType rather than by the
 * enum itself. addValue and addAllValues fill the map, creating it on first use. statValueAsLong
 * and statValueAsString read it back by enum, translating through the same id.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@IgnoreProtoGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class BucketStatMeasurement implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long timestamp;
    private long bucketId;
    private long serverId;
    private long configId;

    /**
     * Keys are BucketStatType ids, for example HIT_RATIO is stored under 4; the map stays null
     * until a setter or the first addValue call.
     */
    private Map<Integer, Number> values;


    public BucketStatMeasurement()
    {
    }


    public Map<Integer, Number> getValues()
    {
        return values;
    }

    public void setValues(Map<Integer, Number> values)
    {
        this.values = values;
    }

    public void setBucketId(long bucketId)
    {
        this.bucketId = bucketId;
    }

    public long getBucketId()
    {
        return bucketId;
    }

    public long getServerId()
    {
        return serverId;
    }

    public void setServerId(long serverId)
    {
        this.serverId = serverId;
    }


    public long getConfigId()
    {
        return configId;
    }

    public void setConfigId(long dbmonConfigId)
    {
        this.configId = dbmonConfigId;
    }


    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }


    public BucketStatMeasurement addValue(BucketStatType type, Long value)
    {
        if (values == null)
        {
            values = new HashMap<Integer, Number>();
        }
        // A null value is stored as a null mapping, and a second call with the same type replaces
        // the earlier value.
        values.put(type.id(), value);
        return this; // so calls can be chained
    }
    
    public void addAllValues(Map<BucketStatType, Long> valuesToAdd)
    {
    	// Expects a non-null map; each entry goes through addValue, so the id keying and the lazy
    	// map creation apply to every entry.
    	for (Map.Entry<BucketStatType, Long> entry : valuesToAdd.entrySet())
    	{
    		addValue(entry.getKey(), entry.getValue());
    	}
    }


    /**
     * Reads the map directly, so values must already be set. A missing type or a null mapping
     * gives 0: after addValue(HIT_RATIO, 95L) this returns 95 for HIT_RATIO and 0 for CMD_GET.
     */
    public Long statValueAsLong(BucketStatType stat)
    {
        Long value = 0L;
        Number number = values.get(stat.id());
        if (number != null) {
            value = number.longValue();
        }
        return value;
    }


    /**
     * Same lookup as above, but an absent stat yields null instead of "0", so callers can tell
     * missing from zero.
     */
    public String statValueAsString(BucketStatType stat)
    {
        String value = null;
        Number obj = values.get(stat.id());
        if (obj != null) {
            value = String.valueOf(obj);
        }
        return value;
    }


    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("BucketStatMeasurement{");
        sb.append("timestamp=").append(timestamp);
        sb.append(", bucketId=").append(bucketId);
        sb.append(", serverId=").append(serverId);
        sb.append(", configId=").append(configId);
        sb.append(", values=").append(values);
        sb.append('}');
        return sb.toString();
    }

}
