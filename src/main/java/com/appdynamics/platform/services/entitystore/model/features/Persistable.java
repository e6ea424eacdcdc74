package com.appdynamics.platform.services.entitystore.model.features;

/**
 * Unlike equals, which may compare identity only, this compares every value field.
 */
public interface Persistable {
	/**
	 * Checks if all the values attributes of the object instances are same.
	 *
	 * @param o the instance to compare with
	 * @return true if all the fields of both instances are same.
	 */
	boolean isValueEqual(final Persistable o);
}
