/*
 * Bounds a ConcurrentLinkedQueue by asking a SharedBoundsEnforcer, built around this instance,
 * whether incoming elements fit before offer or addAll inserts them. The enforcer reads the size
 * back through getCurrentSize and may call _resize. If the limit is still exceeded, its policy
 * decides whether the insert is refused with false, an exception is thrown, or the element goes in
 * anyway. Limit, policy, logger and warning settings are forwarded to that enforcer.
 */
package com.fenvetra.ee.util.collections.bounded;

import com.fenvetra.ee.util.logging.ILogger;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SharedBoundedConcurrentLinkedQueue<E> 
extends ConcurrentLinkedQueue<E>
implements IBoundedCollection
{
    private static final long serialVersionUID = 1L;
    private final SharedBoundsEnforcer boundsEnforcer;

    public SharedBoundedConcurrentLinkedQueue(int upperLimit)
    {
        this.boundsEnforcer = new SharedBoundsEnforcer(this,upperLimit);
    }
    
    public SharedBoundedConcurrentLinkedQueue(int upperLimit, BoundsPolicy policy)
    {
        this.boundsEnforcer = new SharedBoundsEnforcer(this,upperLimit, policy);
    }

    public void setILogger(ILogger logger)
    {
        this.boundsEnforcer.setLogger(logger);
    }
    
   
    /**
     * ConcurrentLinkedQueue.add delegates to offer, so this check bounds add as well.
     */
    public boolean offer(E e) {
        boolean bReturn = false;
        if(boundsEnforcer.checkCapacity(1))
        {
            bReturn = super.offer(e);
        }
        return bReturn;
    }
    
    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean bReturn = false;
        // The whole batch is checked as one count, so under a refusing policy nothing from an
        // overflowing batch is inserted.
        if(boundsEnforcer.checkCapacity(c.size()))
        {
            bReturn = super.addAll(c);
        }
        return bReturn;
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
}
