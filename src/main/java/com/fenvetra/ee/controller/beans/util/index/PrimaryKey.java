/*
 * Combines an ordered list of KeyFields into a composite key over records of type I, and compares,
 * hashes and prints records field by field in that order. A record that implements SearchKey takes
 * part with only its first keySize() fields, so a partial key can be compared against full
 * records. Its OnMatch then decides whether it sorts before, among or after the records that share
 * its prefix.
 */
package com.fenvetra.ee.controller.beans.util.index;

import com.google.common.primitives.Primitives;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;

import java.util.Comparator;

public class PrimaryKey<I> implements Comparator<I> { 
	
	private final KeyField<I>[] keyFields;
	
	@SafeVarargs
	public PrimaryKey(KeyField<I>... keyFields) {
		// Copies the varargs array, so later changes to the caller's array do not alter this key.
		KeyField<I>[] primaryKey = ReflectionHelpers.castUnchecked(new KeyField[keyFields.length]);
		System.arraycopy(keyFields, 0, primaryKey, 0, keyFields.length);
		this.keyFields = primaryKey;
	}
	
	public final int size() { return keyFields.length;}
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public final KeyField<I>[] getKeyFields() { return keyFields;}
	
	public final Class<?>[] getKeyFieldTypes() {
		Class<?>[] keyFieldTypes = new Class<?>[this.keyFields.length];
		for(int ii = 0; ii < this.keyFields.length; ii++) 
			keyFieldTypes[ii] = this.keyFields[ii].getKeyType();
		return keyFieldTypes;
	}
	
	/**
	 * Checks boxed search values against the leading fields: null fails only for a primitive
	 * field, and Integer is accepted for an int field. Nothing is checked when keys is null or
	 * holds more values than there are fields.
	 */
	public final void validateKeyFieldTypes(Object[] keys) {
		if(keys != null && keyFields.length >= keys.length) 
			for(int ii = 0; ii < keys.length; ii++) {
				KeyField<I> keyField = keyFields[ii];
				Class<?> keyType = keyField.getKeyType();
				Class<?> assignableKeyType = keyType.isPrimitive() ? Primitives.wrap(keyType) : keyType;
				if(	(keys[ii] == null && keyType.isPrimitive()) ||
					(keys[ii] != null && !assignableKeyType.isAssignableFrom(keys[ii].getClass())))
	            	throw new IllegalArgumentException("class value at keys[" +ii + "] ("+(keys[ii] == null ? "null" : 
	            		keys[ii].getClass().getSimpleName()) + ") is not assignment compatible with primaryKey[" + ii + 
	            		"] (" + keyType.getSimpleName() + ")");
			}
	}
	
	public final boolean equals(I left, I right) {
		int leftPKSize = left instanceof SearchKey<?> ? 
				((SearchKey<?>)left).keySize() : keyFields.length;
		int rightPKSize = right instanceof SearchKey<?> ? 
				((SearchKey<?>)right).keySize() : keyFields.length;
		// Keys of different lengths are never equal, even when their shared prefix matches.
		if (leftPKSize != rightPKSize) return false;
		int keys = leftPKSize;
		for (int ii = 0; ii < keys; ii++)
			if (!keyFields[ii].equals(left, right)) return false;
		return true;
	}
	
	public final int hashCode(I clusteredKey) {
		int clusteredKeyPKSize = clusteredKey instanceof SearchKey<?> ? 
				((SearchKey<?>)clusteredKey).keySize() : keyFields.length;
	    int result = 0;
	    for (int ii = 0; ii < clusteredKeyPKSize; ii++)
	    	result = 31 * result + keyFields[ii].hashCode(clusteredKey);
	    return result;
	}
	
	public final String toString(I clusteredKey, String className) {
		int clusteredKeyPKSize = clusteredKey instanceof SearchKey<?> ? 
				((SearchKey<?>)clusteredKey).keySize() : keyFields.length;
	    StringBuilder sb = new StringBuilder();
		sb.append(className).append('{');
	    if (clusteredKeyPKSize > 0) 
	    	sb.append(keyFields[0].toString(clusteredKey));
	    for (int ii = 1; ii < clusteredKeyPKSize; ii++)
	    	sb.append(", ").append(keyFields[ii].toString(clusteredKey));
	    sb.append('}');
	    return sb.toString();
	}
	
	// partial search keys compare on their prefix, then order by their OnMatch position
	@Override
	public final int compare(I left, I right) {
		int leftPKSize; OnMatch leftOnMatch;
		if(left instanceof SearchKey<?>) {
			SearchKey<I> leftSearchKey = ReflectionHelpers.castUnchecked(left);
			leftPKSize = leftSearchKey.keySize();
			leftOnMatch = leftSearchKey.onMatch();
		} else {
			leftPKSize = keyFields.length;
			leftOnMatch = OnMatch.MATCH_AT;
		}
		int rightPKSize; OnMatch rightOnMatch;
		if(right instanceof SearchKey<?>) {
			SearchKey<I> rightSearchKey = ReflectionHelpers.castUnchecked(right);
			rightPKSize = rightSearchKey.keySize();
			rightOnMatch = rightSearchKey.onMatch();
		} else {
			rightPKSize = keyFields.length;
			rightOnMatch = OnMatch.MATCH_AT;
		}
		if (leftPKSize > rightPKSize) {
			for (int ii = 0; ii < rightPKSize; ii++) {
				int result = keyFields[ii].compare(left, right);
				if (result != 0) 
					return result;
			}
			// Right is the shorter key and its prefix matched: a right MATCH_BEFORE (-1) returns
			// 1, which puts left after it.
			return -rightOnMatch.getValue();
		} else {
		    for (int ii = 0; ii < leftPKSize; ii++) {
		    	int result = keyFields[ii].compare(left, right);
				if (result != 0) 
					return result;
			}
		    // Left is the shorter key: a two-field MATCH_AFTER key against a full record with the
		    // same two leading fields returns 1.
		    if (leftPKSize < rightPKSize) return leftOnMatch.getValue();
		    // Equal lengths are ordered by enum position, BEFORE < AT < AFTER, so two full records
		    // with equal fields return 0.
		    return leftOnMatch.compareTo(rightOnMatch);
		}
	 }
}
