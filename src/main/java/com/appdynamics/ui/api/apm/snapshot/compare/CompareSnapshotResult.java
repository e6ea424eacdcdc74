/*
 * Turns a CompareResult into two lists of CompareSnapshotMethodListItem, plus range values over
 * each list. Methods expensive in both snapshots go into one list with both snapshot times
 * derived, and methods expensive in only one go into another with just that snapshot's time. The
 * CompareResult constructor runs setup, which first fills the one-snapshot list and its time
 * range, then the both-snapshot list and its time change range. The two steps share no state, so
 * their order does not change the result. The no-argument constructor leaves both lists null and
 * every number 0, and threshold changes only through its setter.
 */
package com.appdynamics.ui.api.apm.snapshot.compare;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CompareResult;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MethodDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class CompareSnapshotResult {

	private List<CompareSnapshotMethodListItem> expensiveMethodsInBothSnapshots;
	private List<CompareSnapshotMethodListItem> expensiveMethodsOnlyInOneSnapshot;

	/**
	 * Smallest and largest time change across the both-snapshot list; both stay 0 when that list
	 * is empty.
	 */
	private int minTimeChange;
	private int maxTimeChange;

	/**
	 * Smallest and largest time spent across the one-snapshot list, held as long though computed
	 * from int values; both stay 0 when that list is empty.
	 */
	private long minUniqueMethodTime;
	private long maxUniqueMethodTime;

	private int threshold;

	/*
	 * Public Constructor(s)
	 */
	public CompareSnapshotResult() {
	}

	public CompareSnapshotResult(CompareResult compareResult) {
		this.setup(compareResult);
	}

	/*
	 * Private methods
	 */
	private void setup(CompareResult compareResult) {
		this.compileExpensiveMethodsOnlyInOneSnapshot(compareResult);
		this.compileExpensiveMethodsInBothSnapshots(compareResult);
	}

	private void compileExpensiveMethodsInBothSnapshots(CompareResult compareResult) {
		this.expensiveMethodsInBothSnapshots = new ArrayList<CompareSnapshotMethodListItem>();
		// Add to the result methods that were expensive in both snapshots
		if (compareResult.getExpensiveInGUID1() != null) {
			for (MethodDetail method : compareResult.getExpensiveInGUID1()) {
				CompareSnapshotMethodListItem curItem = new CompareSnapshotMethodListItem(method);
				if(method.getCallElement() != null){
					curItem.setTimeInSnapshot1(method.getCallElement().getTimeSpentInMilliSec());
					curItem.setTimeInSnapshot2(curItem.getTimeInSnapshot1() + method.getTimeChange());
				}
				this.expensiveMethodsInBothSnapshots.add(curItem);
			}
		}
		// Items from the second snapshot's list work the other way: a time of 120 with a change of
		// 30 gives 120 for snapshot 2 and 90 for snapshot 1. Both source lists feed one combined
		// list, with the first list's items first.
		if (compareResult.getExpensiveInGUID2() != null) {
			for (MethodDetail method : compareResult.getExpensiveInGUID2()) {
				CompareSnapshotMethodListItem curItem = new CompareSnapshotMethodListItem(method);
				if(method.getCallElement() != null){
					curItem.setTimeInSnapshot2(method.getCallElement().getTimeSpentInMilliSec());
					curItem.setTimeInSnapshot1(curItem.getTimeInSnapshot2() - method.getTimeChange());
				}
				this.expensiveMethodsInBothSnapshots.add(curItem);
			}
		}

		// Get the min and max values for timeChange
		List<Integer> timeChangeList = new ArrayList<Integer>();
		for (CompareSnapshotMethodListItem i : this.expensiveMethodsInBothSnapshots) {
			timeChangeList.add(i.getTimeChange());
		}
		// Collections.min and max throw on an empty collection, so this check keeps the fields at
		// 0 when no methods were listed.
		if (timeChangeList.size() > 0) {
			this.minTimeChange = Collections.min(timeChangeList);
			this.maxTimeChange = Collections.max(timeChangeList);
		}

	}

	private void compileExpensiveMethodsOnlyInOneSnapshot(CompareResult compareResult) {
		this.expensiveMethodsOnlyInOneSnapshot = new ArrayList<CompareSnapshotMethodListItem>();

		// Add to the result list of methods that were expensive in only one
		// snapshot and not in the other snapshot
		if (compareResult.getExpensiveandOnlyInGUID1() != null) {
			for (MethodDetail method : compareResult.getExpensiveandOnlyInGUID1()) {
				CompareSnapshotMethodListItem curItem = new CompareSnapshotMethodListItem(method);
				// Only the side the method came from is set, and the other snapshot time stays 0;
				// an item without a call element has both times at 0.
				if(method.getCallElement() != null)
					curItem.setTimeInSnapshot1(method.getCallElement().getTimeSpentInMilliSec());
				this.expensiveMethodsOnlyInOneSnapshot.add(curItem);
			}
		}
		if (compareResult.getExpensiveandOnlyInGUID2() != null) {
			for (MethodDetail method : compareResult.getExpensiveandOnlyInGUID2()) {
				CompareSnapshotMethodListItem curItem = new CompareSnapshotMethodListItem(method);
				if(method.getCallElement() != null)
					curItem.setTimeInSnapshot2(method.getCallElement().getTimeSpentInMilliSec());
				this.expensiveMethodsOnlyInOneSnapshot.add(curItem);
			}
		}

		// Get the min and max time span for the methods that are unique to one snapshot
		List<Integer> methodTimeList = new ArrayList<Integer>();
		// An item without a call element contributes a time spent of 0, which then becomes the
		// minimum.
		for (CompareSnapshotMethodListItem i : this.expensiveMethodsOnlyInOneSnapshot)
			methodTimeList.add(i.getTimeSpentInMillsecs());
		if (methodTimeList.size() > 0) {
			this.minUniqueMethodTime = Collections.min(methodTimeList);
			this.maxUniqueMethodTime = Collections.max(methodTimeList);
		}
	}

	/*
	 * Getters and Setters
	 */
	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public List<CompareSnapshotMethodListItem> getExpensiveMethodsInBothSnapshots() {
		return expensiveMethodsInBothSnapshots;
	}

	public void setExpensiveMethodsInBothSnapshots(List<CompareSnapshotMethodListItem> expensiveMethodsInBothSnapshots) {
		this.expensiveMethodsInBothSnapshots = expensiveMethodsInBothSnapshots;
	}

	public List<CompareSnapshotMethodListItem> getExpensiveMethodsOnlyInOneSnapshot() {
		return expensiveMethodsOnlyInOneSnapshot;
	}

	public void setExpensiveMethodsOnlyInOneSnapshot(List<CompareSnapshotMethodListItem> expensiveMethodsOnlyInOneSnapshot) {
		this.expensiveMethodsOnlyInOneSnapshot = expensiveMethodsOnlyInOneSnapshot;
	}

	public int getMinTimeChange() {
		return minTimeChange;
	}

	public void setMinTimeChange(int minTimeChange) {
		this.minTimeChange = minTimeChange;
	}

	public int getMaxTimeChange() {
		return maxTimeChange;
	}

	public void setMaxTimeChange(int maxTimeChange) {
		this.maxTimeChange = maxTimeChange;
	}

	public long getMinUniqueMethodTime() {
		return minUniqueMethodTime;
	}

	public void setMinUniqueMethodTime(long minUniqueMethodTime) {
		this.minUniqueMethodTime = minUniqueMethodTime;
	}

	public long getMaxUniqueMethodTime() {
		return maxUniqueMethodTime;
	}

	public void setMaxUniqueMethodTime(long maxUniqueMethodTime) {
		this.maxUniqueMethodTime = maxUniqueMethodTime;
	}

}
