/*
 * Stores the status of one named stale-entity purger in a row keyed by name, with the timing and
 * count of its last run. A run is recorded in two steps: setPurgerEntityPreExecution marks it
 * RUNNING before work starts, and setPurgerEntityPostExecution afterwards stamps the current time,
 * duration and count and sets it back to ENABLED. The last-run setters are private, so those
 * fields change only through the post-execution method.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.purger.StaleEntityPurgerManager;
import com.fenvetra.ee.util.clock.ClockUtils;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "stale_entity_purger_status")
public class PurgerEntity {
	@Id
	@Column(name = "name")
	private String name;

	@Enumerated(EnumType.STRING)
	@Column(name = "status")
	private StaleEntityPurgerManager.Status status;

	@Column(name = "last_run_timestamp")
	private long lastRunTimestamp; // time the last run was recorded as finished

	@Column(name = "last_run_duration")
	private long lastRunDuration; // time taken for last run

	@Column(name = "last_run_count")
	private long lastRunCount; // purge count of the last run

	/**
	 * Nullable column; getPeriod reports a missing period as 0.
	 */
	@Column(name = "period_ms")
	private Long period; // milliseconds

	public PurgerEntity() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public StaleEntityPurgerManager.Status getStatus() {
		return status;
	}

	public void setStatus(StaleEntityPurgerManager.Status status) {
		this.status = status;
	}

	public long getLastRunTimestamp() {
		return lastRunTimestamp;
	}

	private void setLastRunTimestamp(long lastRunTimestamp) {
		this.lastRunTimestamp = lastRunTimestamp;
	}

	public long getLastRunDuration() {
		return lastRunDuration;
	}

	private void setLastRunDuration(long lastRunDuration) {
		this.lastRunDuration = lastRunDuration;
	}

	public long getLastRunCount() {
		return lastRunCount;
	}

	private void setLastRunCount(long lastRunCount) {
		this.lastRunCount = lastRunCount;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public long getPeriod() {
		// Guards the unboxing, which would throw on a null period.
		return period == null ? 0L : period;
	}

	public void setPurgerEntityPostExecution(String purgerName, int count,
			long duration) {
		setName(purgerName);
		// The timestamp is taken when the result is recorded, so it marks the end of the run
		// rather than its start.
		setLastRunTimestamp(ClockUtils.getCurrentTime());
		setLastRunDuration(duration);
		setStatus(StaleEntityPurgerManager.Status.ENABLED);
		// The int count is widened to long for storage.
		setLastRunCount(count);
	}

	public void setPurgerEntityPreExecution(String purgerName) {
		setName(purgerName);
		setStatus(StaleEntityPurgerManager.Status.RUNNING);
	}
}
