package com.appdynamics.limits;

/**
 * Type of perf data stores. Individual limits are maintained per data store type.
 */
public enum DataStoreType {
	/**
	 * The lowercased constant name ends RateLimiter's limit property name, so renaming one changes
	 * that property.
	 */
	EVENT_DATA,
    REQUEST_SEGMENT_DATA,
    MACHINE_SNAPSHOT_DATA,
    PROCESS_SNAPSHOT_DATA;
}
