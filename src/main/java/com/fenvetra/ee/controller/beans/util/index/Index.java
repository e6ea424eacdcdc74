package com.fenvetra.ee.controller.beans.util.index;

import com.google.common.base.Function;

import java.util.NavigableSet;

/**
 * A NavigableSet whose views are themselves Index, so lookups by leading key fields keep working
 * on them. keySize always counts leading fields in primary key order.
 */
public interface Index<I> extends NavigableSet<I> {

	/**
	 * Search for the first key according to the provided values that is less
	 * than all other keys having those values.
	 */
	I beforeKey(Object... keys);

	/**
	 * Search for the first key using only the first keySize fields of
	 * existingKey's key that is less than any key having those values.
	 */
	I beforeKey(int keySize, I existingKey);

	/**
	 * Search for the first key according to the provided values that is greater
	 * than all other keys having those values.
	 */
	I afterKey(Object... keys);

	/**
	 * Search for the first key using only the first keySize fields of
	 * existingKey's key that is greater than any key having those values.
	 */
	I afterKey(int keySize, I existingKey);

	/**
	 * Get head set of keys less than (or less than or equal) to key using only
	 * the first keySize fields of existingKey's key.
	 */
	Index<I> headSet(boolean inclusive, int keySize, I existingKey);

	/**
	 * Get head set of keys less than (or less than or equal) to the provided
	 * values.
	 */
	Index<I> headSet(boolean inclusive, Object... keys);

	/**
	 * Get view of the set greater than (or greater than or equal) to key using
	 * only the first keySize fields of existingKey's key.
	 */
	Index<I> tailSet(boolean inclusive, int keySize, I existingKey);

	/**
	 * Get view of the set greater than (or greater than or equal) to the
	 * provided keys.
	 */
	Index<I> tailSet(boolean inclusive, Object... keys);

	/**
	 * Get a view of this index using only keySize fields of existingKey's key.
	 */
	Index<I> subSet(int keySize, I existingKey);

	/**
	 * Get a view of this index of the keys matching the provided values.
	 */
	Index<I> subSet(Object... keys);

	/**
	 * Get first key according to the provided partialKey values or null if no
	 * matching values are found.
	 */
	I getFirst(Object... partialKey);

	/**
	 * Get first key according to the first keySize fields of partialKey or
	 * null if no matching values are found.
	 */
	I getFirst(int keySize, I partialKey);

	/**
	 * Get last key according to the provided partialKey values or null if no
	 * matching values are found.
	 */
	I getLast(Object... partialKey);

	/**
	 * Get last key according to the first keySize fields of partialKey or null
	 * if no matching values are found.
	 */
	I getLast(int keySize, I partialKey);

	/**
	 * Select the keys matching whereFields, then group them by their first
	 * setFieldsCount fields. Nothing is executed until calling iterator()
	 * 
	 * @return Iterable for indexes grouped by the first setFieldsCount dimensions
	 */
	Iterable<Index<I>> groupedBy(int setFieldsCount, Object... whereFields);

	
	/**
	 * Return Iterable for the entire index grouped by the first setFieldsCount dimensions
	 */
	Iterable<Index<I>> groupedBy(int setFieldsCount);

	/**
	 * Select the keys whose first setFieldsChangeCount fields equal those of
	 * setFieldsChangeField, then group them by their first setFieldsCount
	 * fields. Nothing is executed until calling iterator()
	 * 
	 * @return Iterable for indexes grouped by the first setFieldsCount dimensions
	 */	
	Iterable<Index<I>> groupedBy(int setFieldsCount, int setFieldsChangeCount, I setFieldsChangeField);

	/**
	 * Builds the backing set for a given PrimaryKey, which is also its comparator.
	 */
	interface NavigableSetProvider<I> 
	extends Function<PrimaryKey<I>, NavigableSet<I>> {
	}
	
	/*
	 * NavigableSet methods Index should have same behavior as NavigableSet.
	 */

	@Override
	Index<I> descendingSet();
	
	/**
	 * These overrides narrow the return types to Index, so the results of the plain NavigableSet
	 * and SortedSet methods can still be queried by leading key fields.
	 */
	@Override
	Index<I> subSet(I fromElement, boolean fromInclusive, I toElement,
			boolean toInclusive);

	@Override
	Index<I> headSet(I toElement, boolean inclusive);

	@Override
	Index<I> tailSet(I fromElement, boolean inclusive);

	/**
	 * Follows SortedSet: fromElement is inclusive and toElement is exclusive.
	 */
	@Override
	Index<I> subSet(I fromElement, I toElement);

	/**
	 * Follows SortedSet: toElement is excluded.
	 */
	@Override
	Index<I> headSet(I toElement);

	/**
	 * Follows SortedSet: fromElement is included.
	 */
	@Override
	Index<I> tailSet(I fromElement);
}
