/*
 * Returns overflow traffic event details from OverflowTrafficUiService.getEventDetails as a plain
 * set of fields: two arrays of dropped transaction items, several event counts, a position id and
 * the earliest and latest event dates. No field is computed or validated here. Arrays and dates
 * stay null and counts stay 0 unless the service sets them.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Date;

/**
 * Holds the results from 
 * calling the {@link com.appdynamics.ui.api.apm.bt.OverflowTrafficUiService}
 */
@UiCodeGen
@TSCodeGen(exclude=true)
public class OverflowTrafficResult
{
	/**
	 * The two arrays are held by reference and kept separate; nothing here merges them or ties
	 * their lengths to the counts below.
	 */
	private DroppedTransactionItem[] droppedTransactionItemList;
	private DroppedTransactionItem[] debugModeDroppedTransactionItemList;
	private int eventSummariesCount;
	/**
	 * Shares its name with the request's position fields, letting a client copy it into the next
	 * OverflowTrafficRequest.
	 */
	private long endEventId;
	private int currentFetchedEventCount;	
	private int totalEvents;
	/**
	 * java.util.Date is mutable and stored by reference, so changing a returned Date changes this
	 * result.
	 */
	private Date earliestEventDate;
	private Date latestEventDate;
	
	
	public DroppedTransactionItem[] getDroppedTransactionItemList() {
		return droppedTransactionItemList;
	}
	public void setDroppedTransactionItemList(DroppedTransactionItem[] droppedTransactionItemList) {
		this.droppedTransactionItemList = droppedTransactionItemList;
	}
	public DroppedTransactionItem[] getDebugModeDroppedTransactionItemList() {
		return debugModeDroppedTransactionItemList;
	}
	public void setDebugModeDroppedTransactionItemList(DroppedTransactionItem[] debugModeDroppedTransactionItemList) {
		this.debugModeDroppedTransactionItemList = debugModeDroppedTransactionItemList;
	}
	public int getEventSummariesCount() {
		return eventSummariesCount;
	}
	public void setEventSummariesCount(int eventSummariesCnt) {
		this.eventSummariesCount = eventSummariesCnt;
	}
	public long getEndEventId() {
		return endEventId;
	}
	public void setEndEventId(long endEventId) {
		this.endEventId = endEventId;
	}	
	public int getCurrentFetchedEventCount() {
		return currentFetchedEventCount;
	}
	public void setCurrentFetchedEventCount(int currentFetchedEventCount) {
		this.currentFetchedEventCount = currentFetchedEventCount;
	}
	public int getTotalEvents() {
		return totalEvents;
	}
	public void setTotalEvents(int totalEvents) {
		this.totalEvents = totalEvents;
	}
	public Date getEarliestEventDate() {
		return earliestEventDate;
	}
	public void setEarliestEventDate(Date earliestEventDate) {
		this.earliestEventDate = earliestEventDate;
	}
	public Date getLatestEventDate() {
		return latestEventDate;
	}
	public void setLatestEventDate(Date latestEventDate) {
		this.latestEventDate = latestEventDate;
	}	
	
}
