package com.appdynamics.instrumentation.sdk.contexts;

/**
 * Share data between related intercepted points
 *
 */
public interface ISDKUserContext {
	/**
	 * Store an Object value linked to a key
	 *
	 * @param key  key to store the Object against
	 * @param object stored Object
	 *
	 */
	void stashObject(String key, Object object);

	/**
	 * Retrieve an Object that had been stored earlier.
	 *
	 * @param key  key to retrieve the stored Object
	 * @return the Object associated with the key
	 */
	Object fetchObject(String key);
}
