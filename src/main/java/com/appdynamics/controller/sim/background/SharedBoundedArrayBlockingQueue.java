/*
 * A fixed-capacity ArrayBlockingQueue whose inserts are also gated by a SharedBoundsEnforcer built
 * over this same queue. The setters change the enforcer's limit, policy, logger and 80 percent
 * warning flag at runtime without resizing the array, and the enforcer reads the current fill
 * through getCurrentSize.
 */
package com.appdynamics.controller.sim.background;

import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.collections.bounded.IBoundedCollection;
import com.fenvetra.ee.util.collections.bounded.SharedBoundsEnforcer;
import com.fenvetra.ee.util.collections.bounded.safety.ICustomAction;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * An {@code ArrayBlockingQueue} which uses a shared {@link SharedBoundsEnforcer} to guarantee upper bounded
 * behavior
 * 
 * @param <E> the type of element
 */
class SharedBoundedArrayBlockingQueue<E> extends ArrayBlockingQueue<E> implements IBoundedCollection {

	private final SharedBoundsEnforcer boundsEnforcer;

	/**
	 * The enforcer starts with the same limit as the array capacity, so both bounds begin equal.
	 */
	SharedBoundedArrayBlockingQueue(int capacity, BoundsPolicy policy) {
		super(capacity);
		this.boundsEnforcer = new SharedBoundsEnforcer(this, capacity, policy);
	}
	
	/**
	 * The CALL_ACTION_IF_BOUND_EXCEEDED policy ties the given action to the point where the limit
	 * is exceeded.
	 */
	SharedBoundedArrayBlockingQueue(int capacity, ICustomAction action) {
		super(capacity);
		this.boundsEnforcer = new SharedBoundsEnforcer(this, capacity, BoundsPolicy.CALL_ACTION_IF_BOUND_EXCEEDED, action);
	}

	@Override
	public int getCurrentSize() {
		return size();
	}

	@Override
	public boolean offer(E e) {
		boolean bReturn = false;
		// An item reaches the array only when the enforcer accepts one more element; otherwise
		// false is returned, which add, through AbstractQueue, turns into an
		// IllegalStateException.
		if (boundsEnforcer.checkCapacity(1)) {
			bReturn = super.offer(e);
		}
		return bReturn;
	}

	@Override
	public void _resize(int newLimit) {
	}

	public void setILogger(ILogger logger) {
		boundsEnforcer.setLogger(logger);
	}

	@Override
	public void setNewUpperBound(int newUpperBound) {
		boundsEnforcer.setNewLimit(newUpperBound);
	}

	@Override
	public void setNewPolicy(BoundsPolicy policy) {
		boundsEnforcer.setNewPolicy(policy);
	}

	@Override
	public SharedBoundsEnforcer getBoundsEnforcer() {
		return boundsEnforcer;
	}

	@Override
	public void setShouldIssue80PercentWarning(boolean shouldIssue80PercentWarning) {
		boundsEnforcer.setShouldIssue80PercentWarning(shouldIssue80PercentWarning);
	}
}
