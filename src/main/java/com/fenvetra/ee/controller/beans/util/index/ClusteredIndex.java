package com.fenvetra.ee.controller.beans.util.index;

import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

public class ClusteredIndex<I, K extends I> implements Index<I> {
	private final Class<I> clusteredKeyInterface;
	private final Constructor<K> clusteredKeyConstructor;
	private final PrimaryKey<I> primaryKey;
	private final NavigableSet<I> clusteredIndex;
	/**
	 * Count of elements in the top-level set, shared by every view derived from it, so changes
	 * made through a view keep it current.
	 */
	private final AtomicInteger size;
	/**
	 * False only for the index built by a public constructor; views answer size() by counting
	 * their own range instead of reading the shared counter.
	 */
	private final boolean isSubIndex;

	public ClusteredIndex(Class<I> clusteredKeyInterface,
			Class<K> clusteredKeyClass, PrimaryKey<I> primaryKey) {
		this(clusteredKeyInterface, clusteredKeyClass, primaryKey, true);
	}

	public ClusteredIndex(Class<I> clusteredKeyInterface,
			Class<K> clusteredKeyClass, PrimaryKey<I> primaryKey,
			boolean concurrent) {
		// Must be an interface because java.lang.reflect.Proxy can only implement interfaces, and
		// probe keys are proxies of this type.
		if (!clusteredKeyInterface.isInterface()) {
			throw new IllegalArgumentException(
					"parameter clusteredKeyInterface must be an interface");
		}
		this.clusteredKeyInterface = clusteredKeyInterface;
		if (clusteredKeyClass.isInterface()) {
			throw new IllegalArgumentException(
					"parameter clusteredKeyClass must be a class");
		}
		// Picks the public constructor with the fewest parameters whose leading parameters accept
		// the primary key's field types; throws IllegalArgumentException if there is none.
		this.clusteredKeyConstructor = ReflectionHelpers
				.getMatchingConstructor(clusteredKeyClass,
						primaryKey.getKeyFieldTypes());
		this.primaryKey = primaryKey;
		if (concurrent) {
			// Both set types order elements by primaryKey, which serves as the Comparator.
			this.clusteredIndex = new ConcurrentSkipListSet<I>(primaryKey);
		}
		else {
			this.clusteredIndex = new TreeSet<I>(primaryKey);
		}
		this.size = new AtomicInteger();
		this.isSubIndex = false;
	}

	/**
	 * View constructor: shares everything with the parent index except the backing set, which is a
	 * range view of the parent's set.
	 */
	private ClusteredIndex(Class<I> clusteredKeyInterface,
			Constructor<K> clusteredKeyConstructor,
			PrimaryKey<I> primaryKey, NavigableSet<I> clusteredIndex,
			AtomicInteger size) {
		this.clusteredKeyInterface = clusteredKeyInterface;
		this.clusteredKeyConstructor = clusteredKeyConstructor;
		this.primaryKey = primaryKey;
		this.clusteredIndex = clusteredIndex;
		this.size = size;
		this.isSubIndex = true;
	}

	private Index<I> newInstance(NavigableSet<I> clusteredIndex) {
		return new ClusteredIndex<I, K>(clusteredKeyInterface,
				clusteredKeyConstructor, primaryKey, clusteredIndex, size);
	}

	/**
	 * Marks proxies built by searchKey, so a probe passed back in can be unwrapped to its
	 * underlying key instead of nesting proxies.
	 */
	private interface WrappedSearchKey<I> extends SearchKey<I> {
		I wrappedKey();
	}

	/**
	 * Removal drops the shared counter. A TreeSet is changed through its own iterator, so iterating
	 * can go on after a removal. Calling remove before next does nothing.
	 */
	private class ClusteredIndexIterator implements Iterator<I> {
		private final Iterator<I> iterator;
		private I last = null;

		private ClusteredIndexIterator(Iterator<I> iterator) {
			this.iterator = iterator;
		}

		@Override
		public final boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public final I next() {
			last = iterator.next();
			return last;
		}

		@Override
		public final void remove() {
			// On a ConcurrentSkipListSet the outer remove drops the element and decrements the
			// counter; a second call finds nothing to remove and leaves the counter alone.
			if (last != null) {
				if (clusteredIndex instanceof ConcurrentSkipListSet) {
					ClusteredIndex.this.remove(last);
				}
				else {
					iterator.remove();
					size.getAndDecrement();
					// Cleared so that a second remove does not call the TreeSet iterator's remove
					// again, which would throw IllegalStateException.
					last = null;
				}
			}
		}
	};

	/*
	 * search key using full constructor of clustered key
	 */
	private I searchKey(OnMatch onMatch, Object[] keys) {
		// Example: for a constructor (String, int, long) and keys ["a"], params becomes ["a", 0,
		// 0L]. More keys than parameters makes arraycopy throw ArrayIndexOutOfBoundsException; a
		// value of the wrong type fails in newInstance and is rethrown as
		// IllegalArgumentException.
		Class<?> parameterTypes[] = clusteredKeyConstructor.getParameterTypes();
		Object params[] = new Object[parameterTypes.length];
		System.arraycopy(keys, 0, params, 0, keys.length);
		ReflectionHelpers.setDefaultValues(keys.length, params, parameterTypes);
		K newKey;
		try {
			newKey = clusteredKeyConstructor.newInstance(params);
		}
		catch (Exception ex) {
			throw new IllegalArgumentException("Constructor not compatible with input values!", ex);
		}
		// Only the first keys.length fields count as the prefix; the defaulted fields only fill
		// the constructor call.
		I searchKey = searchKey(onMatch, keys.length, (I) newKey);
		return searchKey;
	}
	
	private String getSearchKeyName() {
		// Used only in the probe's toString: "OrderKey" becomes "OrderSearchKey", and "Order" also
		// becomes "OrderSearchKey".
		String keyName = clusteredKeyInterface.getSimpleName();
		String searchKeyName;
		if (keyName.endsWith("Key")) {
			searchKeyName = keyName.substring(0, keyName.length() - 3) + "SearchKey";
		}
		else {
			searchKeyName = keyName + "SearchKey";
		}
		return searchKeyName;
	}
	
	private I searchKey(final OnMatch onMatch, final int keySize, I existingKey) {
		I wrappedKey;
		// A probe passed back in keeps its own keySize as an upper bound, so narrowing is allowed
		// but widening past the fields it was built from is rejected.
		if (existingKey instanceof ClusteredIndex.WrappedSearchKey) {
			WrappedSearchKey<I> wrappedSearchKey = ReflectionHelpers.castUnchecked(existingKey);
			wrappedKey = wrappedSearchKey.wrappedKey();
			if (keySize > wrappedSearchKey.keySize()) {
				throw new IllegalArgumentException("keySize "
						+ keySize + " may not exceed existingKey's keySize "
						+ wrappedSearchKey.keySize());
			}
		}
		else {
			wrappedKey = existingKey;
			// A plain stored key can supply at most as many prefix fields as the primary key
			// defines.
			if (keySize > primaryKey.size()) {
				throw new IllegalArgumentException("keySize "
						+ keySize + " may not exceed existingKey's keySize "
						+ primaryKey.size());
			}
		}
		// The proxy answers keySize, onMatch and wrappedKey itself; equals, hashCode and toString
		// go to primaryKey; every other interface method, such as a field getter, is forwarded to
		// the wrapped key.
		I searchKey = ReflectionHelpers.castUnchecked(
				Proxy.newProxyInstance(
					ClusteredIndex.class.getClassLoader(),
					new Class[] { clusteredKeyInterface, WrappedSearchKey.class },
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method,
								Object[] args) throws Throwable {
							String methodName = method.getName(); 
							if ("keySize".equals(methodName)) {
								return keySize;
							}
							if ("onMatch".equals(methodName) ) {
								return onMatch;
							}
							if ("wrappedKey".equals(methodName) ) {
								return wrappedKey;
							}
							if ("equals".equals(methodName)) {
								I me = ReflectionHelpers.castUnchecked(proxy);
								I other = ReflectionHelpers.castUnchecked(args[0]);
								return primaryKey.equals(me, other);
							}
							if ("hashCode".equals(methodName)) {
								I me = ReflectionHelpers.castUnchecked(proxy);
								return primaryKey.hashCode(me);
							}
							if ("toString".equals(methodName)) {
								I me = ReflectionHelpers.castUnchecked(proxy);
								SearchKey<I> searchKey = ReflectionHelpers.castUnchecked(proxy);
								// Prints the key through primaryKey under the search-key name,
								// then "+" and the marker, e.g. a suffix of "+MATCH_BEFORE".
								return primaryKey.toString(me, ClusteredIndex.this.getSearchKeyName()) + "+" + searchKey.onMatch();
							}
							return method.invoke(wrappedKey, args);
						}
					}));
		return searchKey;
	}

	@Override
	public final I beforeKey(Object... keys) {
		return searchKey(OnMatch.MATCH_BEFORE, keys);
	}

	@Override
	public final I beforeKey(final int keySize, final I existingKey) {
		return searchKey(OnMatch.MATCH_BEFORE, keySize, existingKey);
	}

	@Override
	public final I afterKey(Object... keys) {
		return searchKey(OnMatch.MATCH_AFTER, keys);
	}

	@Override
	public final I afterKey(final int keySize, final I existingKey) {
		return searchKey(OnMatch.MATCH_AFTER, keySize, existingKey);
	}

	@Override
	public Index<I> headSet(boolean inclusive, int keySize, I existingKey) {
		// Inclusive bound uses the MATCH_AFTER probe, which sorts above every key with that
		// prefix, so matching keys are kept; the MATCH_BEFORE probe sorts below them and cuts them
		// off.
		I key = inclusive ? searchKey(OnMatch.MATCH_AFTER, keySize, existingKey)
				: searchKey(OnMatch.MATCH_BEFORE, keySize, existingKey);
		NavigableSet<I> headSet = clusteredIndex.headSet(key, inclusive);
		return newInstance(headSet);
	}

	@Override
	public final Index<I> headSet(boolean inclusive, Object... keys) {
		I key = inclusive ? searchKey(OnMatch.MATCH_AFTER, keys)
				: searchKey(OnMatch.MATCH_BEFORE, keys);
		return newInstance(clusteredIndex.headSet(key, inclusive));
	}

	@Override
	public Index<I> tailSet(boolean inclusive, int keySize, I existingKey) {
		// Mirror of headSet: inclusive starts below the matching keys, exclusive starts above
		// them.
		I key = inclusive ? searchKey(OnMatch.MATCH_BEFORE, keySize, existingKey)
				: searchKey(OnMatch.MATCH_AFTER, keySize, existingKey);
		return newInstance(clusteredIndex.tailSet(key, inclusive));
	}

	@Override
	public Index<I> tailSet(boolean inclusive, Object... keys) {
		I key = inclusive ? searchKey(OnMatch.MATCH_BEFORE, keys)
				: searchKey(OnMatch.MATCH_AFTER, keys);
		return newInstance(clusteredIndex.tailSet(key, inclusive));
	}

	@Override
	public Index<I> subSet(int keySize, I existingKey) {
		// A zero-length prefix matches every key, so the index itself is returned rather than a
		// new view.
		if (keySize == 0) {
			return this;
		}
		I before = searchKey(OnMatch.MATCH_BEFORE, keySize, existingKey);
		I after = searchKey(OnMatch.MATCH_AFTER, keySize, existingKey);
		// Both bounds are exclusive because the probes sort strictly outside the run of matching
		// keys.
		return newInstance(clusteredIndex.subSet(before, false, after, false));
	}

	@Override
	public Index<I> subSet(Object... keys) {
		if (keys == null || keys.length == 0) {
			return this;
		}
		I before = searchKey(OnMatch.MATCH_BEFORE, keys);
		// Reuses the first probe as the key for the second, so the key constructor is called only
		// once.
		I after = searchKey(OnMatch.MATCH_AFTER, keys.length, before);
		return newInstance(clusteredIndex.subSet(before, false, after, false));
	}

	@Override
	public I getFirst(int keySize, I existingKey) {
		if (keySize == 0) {
			return clusteredIndex.isEmpty() ? null : clusteredIndex.first();
		}
		I before = searchKey(OnMatch.MATCH_BEFORE, keySize, existingKey);
		I after = searchKey(OnMatch.MATCH_AFTER, keySize, existingKey);
		// Smallest key at or above the lower probe among keys at or below the upper probe; null
		// when no stored key has the prefix.
		return clusteredIndex.headSet(after, true).ceiling(before);
	}
	
	@Override
	public I getFirst(Object... keys) {
		if (keys == null || keys.length == 0) {
			return clusteredIndex.isEmpty() ? null : clusteredIndex.first();			
		}
		I before = searchKey(OnMatch.MATCH_BEFORE, keys);
		I after = searchKey(OnMatch.MATCH_AFTER, keys.length, before);
		return clusteredIndex.headSet(after, true).ceiling(before);
	}

	@Override
	public I getLast(int keySize, I existingKey) {
		if (keySize == 0) {
			return clusteredIndex.isEmpty() ? null : clusteredIndex.last();						
		}		
		I before = searchKey(OnMatch.MATCH_BEFORE, keySize, existingKey);
		I after = searchKey(OnMatch.MATCH_AFTER, keySize, existingKey);
		// Largest key at or below the upper probe among keys at or above the lower probe; null
		// when nothing matches.
		return clusteredIndex.tailSet(before, true).floor(after);
	}

	@Override
	public I getLast(Object... keys) {
		if (keys == null || keys.length == 0) {
			return clusteredIndex.isEmpty() ? null : clusteredIndex.last();						
		}
		I before = searchKey(OnMatch.MATCH_BEFORE, keys);
		I after = searchKey(OnMatch.MATCH_AFTER, keys.length, before);
		return clusteredIndex.tailSet(before, true).floor(after);
	}
	
	@Override
	public Iterable<Index<I>> groupedBy(final int groupKeySize, final int keySize, I existingKey) {
		// The filter prefix cannot be longer than the grouping prefix, or one group could span
		// several filters.
		if (keySize > groupKeySize) {
			throw new IllegalArgumentException("keySize "
					+ keySize + " may not exceed groupKeySize "
					+ groupKeySize);
		}
		Index<I> workingSet = subSet(keySize, existingKey);
		return groupedByInternal(workingSet, groupKeySize);
	}
	
	@Override
	public Iterable<Index<I>> groupedBy(final int groupKeySize, final Object... whereKeys) {
		// validate whereKeys length is not more than groupKeySize
		if (whereKeys != null && whereKeys.length > groupKeySize) {
			throw new IllegalArgumentException("whereKeys.length "
					+ whereKeys.length + " may not exceed groupKeySize "
					+ groupKeySize);
		}
		// Null or empty whereKeys groups the whole index.
		Index<I> workingSet = whereKeys == null || whereKeys.length == 0 ? this : subSet(whereKeys);
		return groupedByInternal(workingSet, groupKeySize);
	}
	
	private Iterable<Index<I>> groupedByInternal(final Index<I> workingSet, final int groupKeySize) {
		// Lazy: nothing is computed until iterator() is called, and each new iterator starts again
		// from workingSet.
		Iterable<Index<I>> iterable = new Iterable<Index<I>>() {
			public Iterator<Index<I>> iterator() {
				Iterator<Index<I>> iterator = new Iterator<Index<I>>() {
					Index<I> remainingSet = workingSet;

					@Override
					public boolean hasNext() {
						return !remainingSet.isEmpty();
					}

					@Override
					public Index<I> next() {
						// The first key is the smallest one left, so the inclusive head set up to
						// the MATCH_AFTER probe of its first groupKeySize fields holds exactly its
						// group. Example with groupKeySize 1 and keys (a,1),(a,2),(b,1): the first
						// group is {(a,1),(a,2)} and the rest is {(b,1)}. On an empty set, first()
						// throws NoSuchElementException.
						I firstClusteredKey = remainingSet.first();
						Index<I> returnSet = remainingSet.headSet(true,
								groupKeySize, firstClusteredKey);
						// Each group and remainder is a view over the backing set, so the views
						// nest one level deeper per step and later changes to the index show
						// through them.
						remainingSet = remainingSet.tailSet(false,
								groupKeySize, firstClusteredKey);
						return returnSet;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
				return iterator;
			}
		};
		return iterable;		
	}
	
	@Override
	public Iterable<Index<I>> groupedBy(final int groupKeySize) {
		return groupedByInternal(this, groupKeySize);
	}
	
	// implement NavigableSet interface (plus a few methods from SortedSet and Set)

	@Override
	public I lower(I i) {
		return clusteredIndex.lower(i);
	}

	@Override
	public I floor(I i) {
		return clusteredIndex.floor(i);
	}

	@Override
	public I ceiling(I i) {
		return clusteredIndex.ceiling(i);
	}

	@Override
	public I higher(I i) {
		return clusteredIndex.higher(i);
	}

	@Override
	public I pollFirst() {
		// Polling changes the set outside add and remove, so the shared counter is adjusted here
		// too.
		I first = clusteredIndex.pollFirst();
		if (first != null) {
			size.getAndDecrement();
		}
		return first;
	}

	@Override
	public I pollLast() {
		I last = clusteredIndex.pollLast();
		if (last != null) {
			size.getAndDecrement();
		}
		return last;
	}

	public Iterator<I> iterator() {
		// Wrapped so that removal through the iterator also updates the shared counter.
		return new ClusteredIndexIterator(clusteredIndex.iterator());
	}

	@Override
	public Index<I> descendingSet() {
		return newInstance(clusteredIndex.descendingSet());
	}

	@Override
	public Iterator<I> descendingIterator() {
		return new ClusteredIndexIterator(clusteredIndex.descendingIterator());
	}

	@Override
	public Index<I> subSet(I fromElement, boolean fromInclusive, I toElement,
			boolean toInclusive) {
		return newInstance(clusteredIndex.subSet(fromElement, fromInclusive,
				toElement, toInclusive));
	}

	@Override
	public Index<I> headSet(I toElement, boolean inclusive) {
		return newInstance(clusteredIndex.headSet(toElement, inclusive));
	}

	@Override
	public Index<I> tailSet(I fromElement, boolean inclusive) {
		return newInstance(clusteredIndex.tailSet(fromElement, inclusive));
	}

	@Override
	public Index<I> subSet(I fromElement, I toElement) {
		return newInstance(clusteredIndex.subSet(fromElement, true, toElement,
				false));
	}

	@Override
	public Index<I> headSet(I toElement) {
		return newInstance(clusteredIndex.headSet(toElement, false));
	}

	@Override
	public Index<I> tailSet(I fromElement) {
		return newInstance(clusteredIndex.tailSet(fromElement, true));
	}

	@Override
	public Comparator<? super I> comparator() {
		return clusteredIndex.comparator();
	}

	@Override
	public I first() {
		return clusteredIndex.first();
	}

	@Override
	public I last() {
		return clusteredIndex.last();
	}

	@Override
	public int size() {
		// A view counts its own range; ConcurrentSkipListSet.size walks every element, which the
		// shared counter avoids for the top-level index.
		if (this.isSubIndex) {
			return clusteredIndex.size();
		}
		return size.get();
	}

	@Override
	public boolean isEmpty() {
		return clusteredIndex.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return clusteredIndex.contains(o);
	}

	@Override
	public Object[] toArray() {
		return clusteredIndex.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return clusteredIndex.toArray(a);
	}

	@Override
	public boolean add(I i) {
		boolean added = clusteredIndex.add(i);
		if (added) {
			size.getAndIncrement();
		}
		return added;
	}

	@Override
	public boolean remove(Object o) {
		boolean removed = clusteredIndex.remove(o);
		if (removed) {
			size.getAndDecrement();
		}
		return removed;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return clusteredIndex.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends I> keys) {
		// Counts only keys actually inserted, so duplicates do not inflate the counter, then
		// applies them in one update.
		int added = 0;
		for (I key : keys) {
			if (clusteredIndex.add(key)) {
				added++;
			}
		}
		size.getAndAdd(added);
		return added > 0;
	}

	@Override
	public boolean retainAll(Collection<?> keys) {
		int removed = 0;
		// iterate over a snapshot so that removing does not disturb the iteration
		for (Object key : clusteredIndex.toArray()) {
			if (!keys.contains(key)) {
				if (clusteredIndex.remove(key)) {
					removed++;
				}
			}
		}
		size.getAndAdd(-removed);
		return removed > 0;
	}

	@Override
	public boolean removeAll(Collection<?> keys) {
		int removed = 0;
		// Only keys that were present and removed decrement the counter.
		for (Object key : keys) {
			if (clusteredIndex.remove(key)) {
				removed++;
			}
		}
		size.getAndAdd(-removed);
		return removed > 0;
	}

	@Override
	public void clear() {
		int removed = 0;
		// Elements are removed one at a time so the counter drops by exactly the number removed;
		// on a view this empties only the view's range.
		for (I key = clusteredIndex.pollFirst(); key != null; key = clusteredIndex
				.pollFirst()) {
			removed++;
		}
		size.getAndAdd(-removed);
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash follow the Set contract of the backing set, so an index equals any Set
		// holding the same elements.
		return clusteredIndex.equals(o);
	}

	@Override
	public int hashCode() {
		return clusteredIndex.hashCode();
	}

}
