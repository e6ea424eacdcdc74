package com.appdynamics.metric.query.db;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MetricDataTableLocks is a one-stop repository for shared/exclusive locks used to
 * govern access to {@link MetricTable} resources.
 * <p/>
 * Each table has a frontend query lock, a backend query lock and an alter partition lock.
 * A single insert lock is shared by all tables and is additionally taken exclusively when
 * altering the partitions of METRICDATA_MIN.
 * <p/>
 * Locks on several tables are always acquired in natural enum order and released in reverse order.
 */
public enum MetricDataTableLocks {
	
	/**
	 * For METRICDATA_MIN the alter also takes the static insert lock exclusively, after the
	 * backend and frontend locks. Each interrupted step releases exactly the locks already taken,
	 * in reverse order, and then throws, so a failed acquire leaves nothing held.
	 */
	METRICDATA_MIN {
		@Override
		protected final void acquireExclusiveAlterPartitionLocks() {
			try {
				acquireExclusiveBackendQueryLock();
				try {
					acquireExclusiveFrontendQueryLock();
					try {
						acquireExclusiveInsertLock();
					}
					catch (InterruptedException e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "Releasing exclusive metric data locks due to interruption");
						}
						
						releaseExclusiveFrontendQueryLock();
						releaseExclusiveBackendQueryLock();
						throw new RuntimeException("Interrupted waiting on exclusive metric data insert lock for table " + name(), e);
					}
				}
				catch (InterruptedException e) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "Releasing exclusive metric data locks due to interruption");
					}
					
					releaseExclusiveBackendQueryLock();
					throw new RuntimeException("Interrupted waiting on exclusive frontend metric data query lock for table " + name(), e);
				}
			}
			catch (InterruptedException e) {
				throw new RuntimeException("Interrupted waiting on exclusive backend metric data query lock for table" + name(), e);
			}
		}
		
		@Override
		protected final void releaseExclusiveAlterPartitionLocks() {
			// Released in the reverse of the acquire order: insert, then frontend, then backend.
			releaseExclusiveInsertLock();
			releaseExclusiveFrontendQueryLock();
			releaseExclusiveBackendQueryLock();
		}
	},
	METRICDATA_MIN_AGG,
	METRICDATA_MIN_AGG_APP,
	
	METRICDATA_TEN_MIN,
	METRICDATA_TEN_MIN_AGG,
	METRICDATA_TEN_MIN_AGG_APP,
	
	METRICDATA_HOUR,
	METRICDATA_HOUR_AGG,
	METRICDATA_HOUR_AGG_APP;
	
    private static final Logger logger = Logger.getLogger(MetricDataTableLocks.class.getName());
    /**
     * Static, so one insert lock serves every constant. Fair mode hands the lock out in roughly
     * arrival order, so a steady stream of shared holders does not starve an exclusive waiter.
     */
    protected static final ReadWriteLock insertLock = new ReentrantReadWriteLock(true);
    
	// Per-table lock for frontend queries.
	protected final ReadWriteLock frontendQueryLock = new ReentrantReadWriteLock(true);

	// Per-table lock for backend queries.
	protected final ReadWriteLock backendQueryLock = new ReentrantReadWriteLock(true);
    
	// Read lock takes the shared backend query lock; write lock takes the exclusive alter partition locks.
	protected final ReadWriteLock alterPartitionsLock;
	
	/**
	 * Each constant builds its own wrapper. As inner-class instances, the wrappers act on that
	 * constant's locks and on its own alter methods, including the METRICDATA_MIN overrides.
	 */
	private MetricDataTableLocks() {
		this.alterPartitionsLock = new AlterPartitionsReadWriteLockWrapper();
	}
	
	/**
	 * The alter partition wrappers support only lock() and unlock(); every other Lock method
	 * throws UnsupportedOperationException.
	 */
	private abstract static class SimpleLockStub implements Lock {
		@Override
		public void lockInterruptibly()
			throws InterruptedException {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean tryLock() {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean tryLock(long time, TimeUnit unit)
			throws InterruptedException {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public Condition newCondition() {
			throw new UnsupportedOperationException();
		}
	}
	
	private class AlterPartitionsReadWriteLockWrapper implements ReadWriteLock {
		private Lock readLock = new AlterPartitionsReadLockWrapper();
		
		private Lock writeLock = new AlterPartitionsWriteLockWrapper();
		
		public AlterPartitionsReadWriteLockWrapper() {
		}
		
		@Override
		public Lock readLock() {
			return readLock;
		}
		
		@Override
		public Lock writeLock() {
			return writeLock;
		}
	}
	
	/**
	 * Lock.lock() cannot throw the checked InterruptedException, so an interrupted wait surfaces
	 * as a RuntimeException.
	 */
	private class AlterPartitionsReadLockWrapper extends SimpleLockStub {
		@Override
		public void lock() {
			try {
				acquireSharedBackendQueryLock();
			}
			catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		
		@Override
		public void unlock() {
			releaseSharedBackendQueryLock();
		}
	}
	
	private class AlterPartitionsWriteLockWrapper extends SimpleLockStub {
		@Override
		public void lock() {
			acquireExclusiveAlterPartitionLocks();
		}
		
		@Override
		public void unlock() {
			releaseExclusiveAlterPartitionLocks();
		}
	}
	
	// Acquire a read lock on this element to block any writers.
	protected final void acquireSharedFrontendQueryLock()
		throws InterruptedException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Acquiring shared frontend metric data query lock for table " + name());
		}
		
		// An interrupt while waiting throws InterruptedException without taking the lock.
		this.frontendQueryLock.readLock().lockInterruptibly();
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Acquired shared frontend metric data query lock for table " + name());
		}
	}
	
	// Release the read lock on this element.
	protected final void releaseSharedFrontendQueryLock() {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Releasing shared frontend metric data query lock for table " + name());
		}
		
		// The calling thread must hold this read lock, or ReentrantReadWriteLock throws
		// IllegalMonitorStateException.
		this.frontendQueryLock.readLock().unlock();
	}
	
	// Acquire a write lock on this element to block all readers and writers.
	protected final void acquireExclusiveFrontendQueryLock()
		throws InterruptedException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Acquiring exclusive frontend metric data query lock for table " + name());
		}
		
		this.frontendQueryLock.writeLock().lockInterruptibly();
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Acquired exclusive frontend metric data query lock for table " + name());
		}
	}
	
	// Release the write lock on this element.
	protected final void releaseExclusiveFrontendQueryLock() {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Releasing exclusive frontend metric data query lock for table " + name());
		}
		
		this.frontendQueryLock.writeLock().unlock();
	}
	
	// Acquire a read lock on this element to block any writers.
	protected final void acquireSharedBackendQueryLock()
		throws InterruptedException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Acquiring shared backend metric data query lock for table " + name());
		}
		
		this.backendQueryLock.readLock().lockInterruptibly();
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Acquired shared backend metric data query lock for table " + name());
		}
	}
	
	// Release the read lock on this element.
	protected final void releaseSharedBackendQueryLock() {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Releasing shared backend metric data query lock for table " + name());
		}
		
		this.backendQueryLock.readLock().unlock();
	}
	
	// Acquire a write lock on this element to block all readers and writers.
	protected final void acquireExclusiveBackendQueryLock()
		throws InterruptedException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Acquiring exclusive backend metric data query lock for table " + name());
		}
		
		this.backendQueryLock.writeLock().lockInterruptibly();
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Acquired exclusive backend metric data query lock for table " + name());
		}
	}
	
	// Release the write lock on this element.
	protected final void releaseExclusiveBackendQueryLock() {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Releasing exclusive backend metric data query lock for table " + name());
		}
		
		this.backendQueryLock.writeLock().unlock();
	}
	
	/**
	 * Backend first, then frontend. If the frontend wait is interrupted, the backend write lock is
	 * released before throwing.
	 */
	protected void acquireExclusiveAlterPartitionLocks() {
		try {
			acquireExclusiveBackendQueryLock();
			try {
				acquireExclusiveFrontendQueryLock();
			}
			catch (InterruptedException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Releasing exclusive metric data locks due to interruption");
				}
				
				releaseExclusiveBackendQueryLock();
				throw new RuntimeException("Interrupted waiting on exclusive frontend metric data query lock for table " + name(), e);
			}
		}
		catch (InterruptedException e) {
			throw new RuntimeException("Interrupted waiting on exclusive backend metric data lock for table " + name(), e);
		}
	}
	
	/**
	 * Reverse of the acquire order.
	 */
	protected void releaseExclusiveAlterPartitionLocks() {
		releaseExclusiveFrontendQueryLock();
		releaseExclusiveBackendQueryLock();
	}
	
	/**
	 * Maps each MetricTable to the constant of the same name. A MetricTable without a case here
	 * makes every public method that takes it throw IllegalArgumentException.
	 */
	private static MetricDataTableLocks getMetricDataTableLocks(MetricTable metricDataTable) {
		MetricDataTableLocks metricDataTableLocks;
		
		switch (metricDataTable) {
			case METRICDATA_MIN:
				metricDataTableLocks = MetricDataTableLocks.METRICDATA_MIN;
				break;
			case METRICDATA_MIN_AGG:
				metricDataTableLocks = MetricDataTableLocks.METRICDATA_MIN_AGG;
				break;
			case METRICDATA_MIN_AGG_APP:
				metricDataTableLocks = MetricDataTableLocks.METRICDATA_MIN_AGG_APP;
				break;
			case METRICDATA_TEN_MIN:
				metricDataTableLocks = MetricDataTableLocks.METRICDATA_TEN_MIN;
				break;
			case METRICDATA_TEN_MIN_AGG:
				metricDataTableLocks = MetricDataTableLocks.METRICDATA_TEN_MIN_AGG;
				break;
			case METRICDATA_TEN_MIN_AGG_APP:
				metricDataTableLocks = MetricDataTableLocks.METRICDATA_TEN_MIN_AGG_APP;
				break;
			case METRICDATA_HOUR:
				metricDataTableLocks = MetricDataTableLocks.METRICDATA_HOUR;
				break;
			case METRICDATA_HOUR_AGG:
				metricDataTableLocks = MetricDataTableLocks.METRICDATA_HOUR_AGG;
				break;
			case METRICDATA_HOUR_AGG_APP:
				metricDataTableLocks = MetricDataTableLocks.METRICDATA_HOUR_AGG_APP;
				break;
			default:
				throw new IllegalArgumentException("Unrecognized MetricTable type: " + metricDataTable.name());
		}
		
		return metricDataTableLocks;
	}
	
	// Acquire a read lock on the shared insert lock.
	public static void acquireSharedInsertLock() {
		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Acquiring shared metric data insert lock for table " + METRICDATA_MIN.name());
			}
			
			insertLock.readLock().lockInterruptibly();
			
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Acquired shared metric data insert lock for table " + METRICDATA_MIN.name());
			}
			
		}
		catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
	
	// Release the read lock on the insert lock.
	public static void releaseSharedInsertLock() {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Releasing shared metric data insert lock for table " + MetricDataTableLocks.METRICDATA_MIN.name());
		}
		
		insertLock.readLock().unlock();
	}
	
	// Acquire a write lock on the insert lock to block all readers and writers.
	private static void acquireExclusiveInsertLock()
		throws InterruptedException {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Acquiring exclusive metric data insert lock for table " + MetricDataTableLocks.METRICDATA_MIN.name());
		}
		
		// This waits until every shared insert holder, from any table, has released.
		insertLock.writeLock().lockInterruptibly();
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Acquired exclusive metric data insert lock for table " + MetricDataTableLocks.METRICDATA_MIN.name());
		}
	}
	
	// Release the write lock on the insert lock.
	private static void releaseExclusiveInsertLock() {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Releasing exclusive metric data insert lock for table " + MetricDataTableLocks.METRICDATA_MIN.name());
		}
		
		insertLock.writeLock().unlock();
	}
	
	// Get a read lock on frontendQueryLock for the given table
	public static void acquireSharedFrontendQueryLock(MetricTable metricDataTable) {
		MetricDataTableLocks metricDataTableLocks = getMetricDataTableLocks(metricDataTable);
		
		try {
			metricDataTableLocks.acquireSharedFrontendQueryLock();
		}
		catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
	
	// Release a read lock on frontendQueryLock for the given table
	public static void releaseSharedFrontendQueryLock(MetricTable metricDataTable) {
		MetricDataTableLocks metricDataTableLocks = getMetricDataTableLocks(metricDataTable);
		metricDataTableLocks.releaseSharedFrontendQueryLock();
	}
	
	// Get a read lock on frontendQueryLock for the given table
	public static void acquireSharedFrontendQueryLock(EntityType scope, MetricDataFrequency freq) {
		acquireSharedFrontendQueryLock(MetricTable.getMetricTable(scope, freq));
	}
	
	// Release a read lock on frontendQueryLock for the given table
	public static void releaseSharedFrontendQueryLock(EntityType scope, MetricDataFrequency freq) {
		releaseSharedFrontendQueryLock(MetricTable.getMetricTable(scope, freq));
	}
	
	// Acquire a read lock on backendQueryLock for the given table
	public static void acquireSharedBackendQueryLock(MetricTable metricDataTable) {
		MetricDataTableLocks metricDataTableLocks = getMetricDataTableLocks(metricDataTable);
		
		try {
			metricDataTableLocks.acquireSharedBackendQueryLock();
		}
		catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
	
	// Release a read lock on backendQueryLock for the given table
	public static void releaseSharedBackendQueryLock(MetricTable metricDataTable) {
		MetricDataTableLocks metricDataTableLocks = getMetricDataTableLocks(metricDataTable);
		metricDataTableLocks.releaseSharedBackendQueryLock();
	}
	
	// Acquire a read lock on backendQueryLock for the given table
	public static void acquireSharedBackendQueryLock(EntityType scope, MetricDataFrequency freq) {
		acquireSharedBackendQueryLock(MetricTable.getMetricTable(scope, freq));
	}
	
	// Release a read lock on backendQueryLock for the given table
	public static void releaseSharedBackendQueryLock(EntityType scope, MetricDataFrequency freq) {
		releaseSharedBackendQueryLock(MetricTable.getMetricTable(scope, freq));
	}
	
	// Put the MetricDataTableLocks enum instances in natural order and return an array, i.e., based on how they're defined in the source code
	private static MetricDataTableLocks[] getSortedMetricDataTableLocks(MetricTable... metricDataTables) {
		MetricDataTableLocks[] metricDataTableLocks = metricDataTables == null
		? new MetricDataTableLocks[0]
				: new MetricDataTableLocks[metricDataTables.length];
		
		for (int ii = 0; ii < metricDataTableLocks.length; ii++) {
			metricDataTableLocks[ii] = getMetricDataTableLocks(metricDataTables[ii]);
		}
		
		Arrays.sort(metricDataTableLocks);
		return metricDataTableLocks;
	}
	
	// Acquire backend query locks in natural order and handle interruptions
	private static void acquireSharedBackendQueryLocks(MetricTable... metricDataTables) {
		MetricDataTableLocks[] tableLocks = getSortedMetricDataTableLocks(metricDataTables);
		
		int ii = 0;
		// ii only advances after a successful acquire, so on interruption it indexes the table
		// that failed. The locks at 0..ii-1 are released newest first before the RuntimeException,
		// so none are left held.
		while (ii < tableLocks.length) {
			try {
				tableLocks[ii].acquireSharedBackendQueryLock();
				ii++;
			}
			catch (InterruptedException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Releasing shared backend metric data locks due to interruption");
				}
				
				for (int jj = ii - 1; jj >= 0; jj--) {
					tableLocks[jj].releaseSharedBackendQueryLock();
				}
				
				throw new RuntimeException("Interrupted waiting on shared backend metric data lock for table " + tableLocks[ii].name(), e);
			}
		}
	}
	
	// Release backend query locks in reverse natural order.
	private static void releaseSharedBackendQueryLocks(MetricTable... metricDataTables) {
		// Sorting the same input again makes the release order the exact reverse of the acquire
		// order.
		MetricDataTableLocks[] tableLocks = getSortedMetricDataTableLocks(metricDataTables);
		
		for (int ii = tableLocks.length - 1; ii >= 0; ii--) {
			tableLocks[ii].releaseSharedBackendQueryLock();
		}
	}
	
	// Acquire the backend locks for a rollup, which reads from the source table and writes into dest.
	public static void acquireSharedBackendQueryLocksForRollup(MetricTable destTable) {
		// When the source and dest are the same table, a single lock covers both.
		if (destTable.getSourceTable() == destTable) {
			acquireSharedBackendQueryLock(destTable);
		}
		// Otherwise, lock both the source and dest tables.
		else {
			// The source is passed first, but the sort decides the actual order.
			acquireSharedBackendQueryLocks(destTable.getSourceTable(), destTable);
		}
	}
	
	// Release the backend locks used during a rollup in reverse natural order.
	public static void releaseSharedBackendQueryLocksForRollup(MetricTable destTable) {
		// This must take the same branch as the acquire so that the hold counts balance.
		if (destTable.getSourceTable() == destTable) {
			releaseSharedBackendQueryLock(destTable);
		}
		// Otherwise, release both the source and dest tables.
		else {
			releaseSharedBackendQueryLocks(destTable.getSourceTable(), destTable);
		}
	}
	
	// Returns the alter partition lock for the given table.
	public static ReadWriteLock getAlterPartitionLock(MetricTable metricDataTable) {
		// The returned lock supports only lock() and unlock(). Its read side is the shared backend
		// query lock, so it coexists with backend queries on this table; its write side excludes
		// them.
		MetricDataTableLocks metricDataTableLocks = getMetricDataTableLocks(metricDataTable);
		return metricDataTableLocks.alterPartitionsLock;
	}
}
