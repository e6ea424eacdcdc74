/*
 * Holds one cached correlation in final fields: the merged deep-dive flag ("full", "partial" or
 * null), the error flag ("true" or null), the server snapshot ids and the creation time.
 * EumSnapshotCorrelationCache builds a new value on each merge instead of changing an old one, and
 * purges a value once its creation time is ten minutes old.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class EumSnapshotCorrelationCacheValue {

	public final String serverSnapshotCg;
	public final String serverSnapshotError;
	public final List<String> serverSnapshotIds;
	public final long currentTimeMillisAtCreation;

	public EumSnapshotCorrelationCacheValue(String serverSnapshotCg, String serverSnapshotError, List<String> serverSnapshotIds, long currentTimeMillisAtCreation) {
		this.serverSnapshotCg = serverSnapshotCg;
		this.serverSnapshotError = serverSnapshotError;
		this.currentTimeMillisAtCreation = currentTimeMillisAtCreation; // used when purging old entries
		this.serverSnapshotIds = serverSnapshotIds;
	}

	/**
	 * Joins the ids with single spaces, so ids [12, 40] give "12 40".
	 */
	public String getServerSnapshotIdsAsSpaceSeparatedString() {
		return StringUtils.join(serverSnapshotIds, " ");
	}

	public boolean hasCG() {
		return (serverSnapshotCg != null);
	}

	/**
	 * The cache merges on these checks: full beats partial, and partial beats null.
	 */
	public boolean hasFullCG() {
		return (serverSnapshotCg != null && serverSnapshotCg.equals("full"));
	}

	public boolean hasPartialCG() {
		return (serverSnapshotCg != null && serverSnapshotCg.equals("partial"));
	}

	public boolean hasServerError() {
		return (serverSnapshotError != null && serverSnapshotError.equals("true"));
	}

	@Override
	public String toString() {
		return "{" +
				"cg=" + serverSnapshotCg +
				",error=" + serverSnapshotError +
				",ids=" + serverSnapshotIds +
				",ts=" + currentTimeMillisAtCreation +
				'}';
	}

}
