/*
 * Holds one TSS detail string record: an id, its text, and its created and last modified times.
 * All fields are final, so the record cannot change after construction.
 */
package com.fenvetra.ee.controller.beans.agent.tss;

import java.io.Serializable;

/**
 * Class to represent a TSS detail string record
 */
public class TssDetailString implements Serializable {
	private final long id;
	private final String detailString;
	private final long createdTime;
	private final long lastModifiedTime;

	/**
	 * A null detailString throws NullPointerException at the length check. A 1,000 character
	 * string is cut to its first 766 characters, indices 0 to 765, and shorter strings are kept as
	 * given.
	 */
	public TssDetailString(long strId, String detailString, long createdTime, long lastModifiedTime) {
		this.id = strId;
		// keep at most 766 characters of the detail string
		this.detailString = detailString.length() > 766 ? detailString.substring(0, 766) : detailString;
		this.createdTime = createdTime;
		this.lastModifiedTime = lastModifiedTime;
	}

	public long getId() {
		return id;
	}
	
	public String getDetailString() {
		return detailString;
	}
	
	public long getCreatedTime() {
		return createdTime;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}
	
	@Override
	public String toString() {
		return "TssDetailString:: id=" + id + " # detailString=" + detailString 
							    + " # createdTime=" + createdTime + " # lastModifiedTime=" + lastModifiedTime;
	}

}
