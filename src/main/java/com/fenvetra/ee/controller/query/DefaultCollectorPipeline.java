/*
 * Keeps collectors in an ordered list keyed by unique, case-sensitive names. Collectors can be
 * pushed onto either end, looked up by name, or listed in order. Every read and write of the list
 * happens inside a block synchronized on the pipeline instance.
 */
package com.fenvetra.ee.controller.query;

import com.fenvetra.ee.util.data.pipeline.ICollector;
import com.fenvetra.ee.util.data.pipeline.ICollectorPipeline;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * This is a default CollectorPipeline that is a pipeline containing named collectors.
 *
 */


public class DefaultCollectorPipeline implements ICollectorPipeline {
	
	static class NameCollector {
		private final String name;
		private final ICollector collector;
		
		private String getName() {
			return name;
		}
		private ICollector getCollector() {
			return collector;
		}
		
		NameCollector(String name, ICollector collector) {
			this.name = name;
			this.collector = collector;
		}
	}
	
	/**
	 * The order follows the calls: addFirst prepends and addLast appends. The list is guarded by
	 * the instance lock.
	 */
	private final LinkedList<NameCollector> collectors = new LinkedList<NameCollector>();
	
	@Override
	public void addFirst(String s, ICollector collector) {
		if (s == null) {
			throw new IllegalArgumentException("Name of ICollector cannot be null");
		}
		if (collector == null) {
			throw new IllegalArgumentException("ICollector cannot be null");
		}
		synchronized(this) {
			// The duplicate scan and the insert share one synchronized block, so two threads
			// cannot both add the same name.
			checkDuplicate(s);
			collectors.addFirst(new NameCollector(s, collector));
		}
	}
	
	/**
	 * Performs a linear scan and throws on an existing name. Callers must already hold the
	 * instance lock.
	 */
	private void checkDuplicate(String s) {
		
		for (NameCollector c : collectors) {
			if (c.getName().equals(s)) {
				throw new IllegalArgumentException("Cannot have duplicate names: " +s);
			}
		}
	}
	
	@Override
	public void addLast(String s, ICollector collector) {
		if (s == null) {
			throw new IllegalArgumentException("Name of ICollector cannot be null");
		}
		if (collector == null) {
			throw new IllegalArgumentException("ICollector cannot be null");
		}
		synchronized(this) {
			checkDuplicate(s);
			collectors.addLast(new NameCollector(s,collector));
		}
	}
	
	@Override
	public ICollector get(String name) {
		// A null name returns null instead of throwing, the same result as an unknown name.
		if (name == null) {
			return null;
		}
		
		synchronized(this) {
			Iterator<NameCollector> iterator = collectors.iterator();
			while (iterator.hasNext()) {
				NameCollector c = iterator.next();
				if (c != null && c.getName().equals(name)) {
					return c.getCollector();
				}
			}
		}
		return null;
	}

	@Override
	public String[] getCollectorNames() {
		String[] s = null;
		int count = 0;
		synchronized(this) {
			// The array is sized and filled under one lock, so it matches the list. An empty
			// pipeline yields a zero-length array, not null.
			s = new String[collectors.size()];
			for (NameCollector c : collectors) {
				s[count] = c.getName();
				count++;
			}
		}
		
		return s;
	}

}
