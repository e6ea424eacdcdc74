/*
 * Holds one observation of one database session blocking another. It records the server and config
 * ids, a timestamp, blocker and blocked query, session, client and user ids, how long the block
 * lasted, and the name of the locked object. Every field is a primitive long except the lock
 * object name, so an unset id reads as 0 and an unset name as null. There is no logic beyond
 * getters, setters and a toString that prints every field. The class is Serializable, so instances
 * can travel whole between processes.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import java.io.Serializable;

@IgnoreProtoGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class BlockStateMeasurement implements Serializable
{
	/**
	 * Kept at 1 so serialized instances stay readable across compatible changes; changing it makes
	 * all earlier serialized forms unreadable.
	 */
	private static final long	serialVersionUID	= 1L;

	private long				serverId;
	private long				configId;
	private long				timestamp;
	private long				queryId;

	/**
	 * From here on the ids come in blocker/blocked pairs; the setters accept any long, so nothing
	 * checks that both sides of a pair are filled.
	 */
	private long				blockerQueryId;
	private long				blockedSessionId;
	private long				blockerSessionId;
    private long				blockerClientId;
    private long				blockedClientId;
    private long				blockerUserId;
    private long				blockedUserId;
	/**
	 * Stored exactly as the caller passes it, with no range check, so zero or a negative value is
	 * kept as is.
	 */
	private long				blockDurationMillis;
	private String				lockObjectName;

	public BlockStateMeasurement()
	{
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

	public void setConfigId(long configId)
	{
		this.configId = configId;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public long getQueryId()
	{
		return queryId;
	}

	public void setQueryId(long queryId)
	{
		this.queryId = queryId;
	}

	public long getBlockedSessionId()
	{
		return blockedSessionId;
	}

	public void setBlockedSessionId(long blockedSessionId)
	{
		this.blockedSessionId = blockedSessionId;
	}

	public long getBlockerSessionId()
	{
		return blockerSessionId;
	}

	public void setBlockerSessionId(long blockerSessionId)
	{
		this.blockerSessionId = blockerSessionId;
	}

    public long getBlockerClientId()
    {
        return blockerClientId;
    }

    public void setBlockerClientId(long  blockerClientId)
    {
        this.blockerClientId = blockerClientId;
    }

    public long getBlockerUserId()
    {
        return blockerUserId;
    }

    public void setBlockerUserId(long blockerUserId)
    {
        this.blockerUserId = blockerUserId;
    }

    public long getBlockedClientId()
    {
        return blockedClientId;
    }

    public void setBlockedClientId(long blockedClientId)
    {
        this.blockedClientId = blockedClientId;
    }

    public long getBlockedUserId()
    {
        return blockedUserId;
    }

    public void setBlockedUserId(long blockedUserId)
    {
        this.blockedUserId = blockedUserId;
    }

	public String getLockObjectName()
	{
		return lockObjectName;
	}

	public void setlockObjectName(String lockObjectName)
	{
		this.lockObjectName = lockObjectName;
	}

	public long getBlockDurationMillis()
	{
		return blockDurationMillis;
	}

	public void setBlockDurationMillis(long blockDurationMillis)
	{
		this.blockDurationMillis = blockDurationMillis;
	}

	public long getBlockerQueryId()
	{
		return blockerQueryId;
	}

	public void setBlockerQueryId(long blockerQueryId)
	{
		this.blockerQueryId = blockerQueryId;
	}

    @Override
	public String toString()
    {
	    // Prints the fields in declaration order with lockObjectName inside single quotes, so an
	    // unset name shows as 'null'.
	    return "BlockStateMeasurement{" +
			    "serverId=" + serverId +
			    ", configId=" + configId +
			    ", timestamp=" + timestamp +
			    ", queryId=" + queryId +
			    ", blockerQueryId=" + blockerQueryId +
			    ", blockedSessionId=" + blockedSessionId +
			    ", blockerSessionId=" + blockerSessionId +
                ", blockerClientId=" + blockerClientId +
                ", blockedClientId=" + blockedClientId +
                ", blockerUserId=" + blockerUserId +
                ", blockedUserId=" + blockedUserId +
			    ", blockDurationMillis=" + blockDurationMillis +
			    ", lockObjectName='" + lockObjectName + '\'' +
			    '}';
    }
}
