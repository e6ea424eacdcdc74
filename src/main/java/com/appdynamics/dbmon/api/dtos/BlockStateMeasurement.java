/*
 * Holds one observation of a session blocking another: which sessions, queries, clients and users
 * sit on each side, how long the block lasted, and which lock object is involved. It is a plain
 * mutable bean whose fields stay at zero or null until set, and toString prints every field for
 * logs.
 */
package com.appdynamics.dbmon.api.dtos;

public class BlockStateMeasurement {

	private long timestamp;
	private long serverId;
	private long configId;
	/**
	 * Sessions, clients and users each come as a blocked/blocker pair; an unset side stays 0,
	 * which a reader cannot tell apart from a real id of 0.
	 */
	private long blockedSessionId;
	private long blockerSessionId;
	/**
	 * queryId carries no blocked/blocker prefix; its counterpart for the blocking side is
	 * blockerQueryId.
	 */
	private long queryId;
    private long blockerQueryId;
	private long blockerClientId;
	private long blockedClientId;
	private long blockerUserId;
	private long blockedUserId;
    /**
     * Plain long with no range check; zero or negative values are stored as given.
     */
    private long blockDurationMillis;
    /**
     * The only reference field; it stays null until setlockObjectName is called.
     */
    private String lockObjectName;


    public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timeStamp) {
		this.timestamp = timeStamp;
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

	public void setConfigId(long configId) {
		this.configId = configId;
	}

    public long getQueryId() { return queryId; }

    public void setQueryId(long queryId) { this.queryId = queryId; }

	public long getBlockedSessionId() {
		return blockedSessionId;
	}

	public void setBlockedSessionId(long blockedSessionId) {
		this.blockedSessionId = blockedSessionId;
	}

	public long getBlockerSessionId() {
		return blockerSessionId;
	}

	/**
	 * The parameter name differs from the field, but the value lands in blockerSessionId.
	 */
	public void setBlockerSessionId(long blockingSessionId) {
		this.blockerSessionId = blockingSessionId;
	}

	public long getBlockerClientId() {
		return blockerClientId;
	}

	public void setBlockerClientId(long blockerClientId) {
		this.blockerClientId = blockerClientId;
	}

    public long getBlockerUserId() {
        return blockerUserId;
    }

    public void setBlockerUserId(long blockerUserId) {
        this.blockerUserId = blockerUserId;
    }

    public long getBlockedClientId() {
        return blockedClientId;
    }

    public void setBlockedClientId(long blockedClientId) {
        this.blockedClientId = blockedClientId;
    }

    public long getBlockedUserId() {
        return blockedUserId;
    }

    public void setBlockedUserId(long blockedUserId) {
        this.blockedUserId = blockedUserId;
    }

    public String getLockObjectName() {
        return lockObjectName;
    }

    /**
     * The setter name starts with a lowercase l, unlike getLockObjectName, so callers must use it
     * exactly as spelled.
     */
    public void setlockObjectName(String lockObjectName) {
        this.lockObjectName = lockObjectName;
    }

    public long getBlockDurationMillis() {
        return blockDurationMillis;
    }

    public void setBlockDurationMillis(long blockDurationMillis) {
        this.blockDurationMillis = blockDurationMillis;
    }

    public long getBlockerQueryId() {
        return blockerQueryId;
    }

    public void setBlockerQueryId(long blockerQueryId) {
        this.blockerQueryId = blockerQueryId;
    }

    @Override
    public String toString() {
        // Only lockObjectName is quoted, so a null name shows as lockObjectName='null' while
        // numeric fields print bare.
        return "BlockStateMeasurement{" +
                "timestamp=" + timestamp +
                ", serverId=" + serverId +
                ", configId=" + configId +
                ", blockedSessionId=" + blockedSessionId +
                ", blockerSessionId=" + blockerSessionId +
                ", queryId=" + queryId +
                ", blockerQueryId=" + blockerQueryId +
                ", blockerClientId=" + blockerClientId +
                ", blockedClientId=" + blockedClientId +
                ", blockerUserId=" + blockerUserId +
                ", blockedUserId=" + blockedUserId +
                ", blockDurationMillis=" + blockDurationMillis +
                ", lockObjectName='" + lockObjectName + '\'' +
                '}';
    }
}
