/*
 * Result bean describing one URL seen during a transient operation: the URL with its node,
 * business transaction and rule IDs and a timestamp, plus the session and operation IDs it belongs
 * to. Values are only stored, and equality and hashing are left to Object.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientBTURLDataItem implements ITransientOperationResult
{
	private static final long serialVersionUID = 1L;

	private String url;
	private long nodeId;
	private long btId;
	private long ruleId;
	private long timestamp;
	/**
	 * The two session IDs are transient, so default Java serialization drops them and they come
	 * back null; the other fields survive.
	 */
	private transient String transientSessionOpId;
	private transient String transientSessionId;


    public String getTransientSessionOpId() {
        return transientSessionOpId;
    }

    public void setTransientSessionOpId(String transientSessionOpId) {
        this.transientSessionOpId = transientSessionOpId;
    }

    public String getTransientSessionId() {
        return transientSessionId;
    }

    public void setTransientSessionId(String transientSessionId) {
        this.transientSessionId = transientSessionId;
    }

    public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public long getBtId() {
		return btId;
	}

	public void setBtId(long btId) {
		this.btId = btId;
	}

	public long getRuleId() {
		return ruleId;
	}

	public void setRuleId(long ruleId) {
		this.ruleId = ruleId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		// Lists every field except ruleId.
		return "TransientBTURLDataItem{" +
				"url='" + url + '\'' +
				", nodeId=" + nodeId +
				", btId=" + btId +
				", timestamp=" + timestamp +
                ", transientSessionOpId='" + transientSessionOpId + '\'' +
                ", transientSessionId='" + transientSessionId + '\'' +
				'}';
	}
}
