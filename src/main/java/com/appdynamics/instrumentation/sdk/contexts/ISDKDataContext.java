package com.appdynamics.instrumentation.sdk.contexts;

/**
 * Add data to the analytic events or method snapshots.
 *
 */
public interface ISDKDataContext {
	/**
	 * Store arbitrary data to be passed to analytics
	 *
	 * @param key keyname to be stored for the data
	 * @param val data to be stored
	 */
	void storeData(String key, Object val);
}
