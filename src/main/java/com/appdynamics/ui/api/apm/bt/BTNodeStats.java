/*
 * Pairs a node's name and id with its PerformanceStats; the constructor fills all three, and the
 * setters can replace each one later.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTNodeStats {

	private String name;
	private PerformanceStats stats;
	private long nodeId;

	/**
	 * The argument order is name, nodeId, stats, which differs from the field order. The
	 * constructor does not check stats, so a null is stored as given.
	 */
	public BTNodeStats(String name, long nodeId, PerformanceStats stats) {
		this.name = name;
		this.stats = stats;
		this.nodeId = nodeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PerformanceStats getStats() {
		return stats;
	}

	public void setStats(PerformanceStats stats) {
		this.stats = stats;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}
}
