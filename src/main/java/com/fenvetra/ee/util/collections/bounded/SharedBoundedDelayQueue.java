/*
 * A DelayQueue with a size bound: add, addAll, put and both offers first ask a
 * SharedBoundsEnforcer, built around this queue, to check room for the incoming count. The
 * enforcer reads the size through getCurrentSize, calls _resize (a no-op here), then applies its
 * policy. A false result makes the method return false, or for put discards the element. Setters
 * forward limit, policy, logger and warning changes to the enforcer.
 */
package com.fenvetra.ee.util.collections.bounded;

import com.fenvetra.ee.util.collections.bounded.safety.ICustomAction;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.Collection;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A DelayedQueue that has a maximum upper bound specified. 
 */
public class SharedBoundedDelayQueue<E extends Delayed>
extends DelayQueue<E>    
implements IBoundedCollection
{
    
    SharedBoundsEnforcer boundsEnforcer = null;
    
    public SharedBoundedDelayQueue(int limit)
    {
        this.boundsEnforcer = new SharedBoundsEnforcer(this,limit);
    }
    
    public SharedBoundedDelayQueue(int limit, BoundsPolicy policy)
    {
        this.boundsEnforcer = new SharedBoundsEnforcer(this,limit, policy);
    }
    
    /**
     * The enforcer throws IllegalArgumentException when policy is CALL_ACTION_IF_BOUND_EXCEEDED
     * and customAction is null.
     */
    public SharedBoundedDelayQueue(int limit, BoundsPolicy policy, ICustomAction customAction)
    {
        this.boundsEnforcer = new SharedBoundsEnforcer(this,limit, policy, customAction);
    }
    
    public void setILogger(ILogger logger)
    {
        // A null logger is ignored here, keeping the current one, whereas the enforcer would
        // switch to its no-op logger.
        if(logger != null)
        {
            this.boundsEnforcer.setLogger(logger);
        }
    }
    
    
    public void _resize(int newLimit)
    {
        // no-op
        // We cannot resize this collection
    }
    
 
    public int getCurrentSize()
    {
        return this.size();
    }
    
    public void setNewUpperBound(int newUpperBound)
    {
        boundsEnforcer.setNewLimit(newUpperBound);
    }
    
    public void setNewPolicy(BoundsPolicy policy)
    {
        boundsEnforcer.setNewPolicy(policy);
    }
   
    public SharedBoundsEnforcer getBoundsEnforcer()
    {
        return this.boundsEnforcer;
    }

	@Override
	public void setShouldIssue80PercentWarning(boolean shouldIssue80PercentWarning) {
		boundsEnforcer.setShouldIssue80PercentWarning(shouldIssue80PercentWarning);
		
	}

	
	@Override
	public boolean add(E e) {
		return boundsEnforcer.checkCapacity(1) ? super.add(e) : false;
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		return boundsEnforcer.checkCapacity(c.size()) ? super.addAll(c) : false;
	}

	@Override
	public boolean offer(E e) {
		return boundsEnforcer.checkCapacity(1) ? super.offer(e) : false;
	}

	@Override
	public boolean offer(E e, long timeout, TimeUnit unit) {
		return boundsEnforcer.checkCapacity(1) ? super.offer(e,timeout,unit) : false;
	}

	@Override
	public void put(E e) {
		// put returns nothing, so an element refused by the enforcer is dropped with no sign to
		// the caller.
		if(boundsEnforcer.checkCapacity(1)){
			super.put(e);
		}
	}

}
