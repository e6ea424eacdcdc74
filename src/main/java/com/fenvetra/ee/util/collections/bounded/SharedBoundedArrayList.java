package com.fenvetra.ee.util.collections.bounded;

import com.fenvetra.ee.util.collections.bounded.safety.ICustomAction;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ArrayList whose add and addAll overloads ask the enforcer for room before delegating. Other
 * mutators are not overridden and go straight to ArrayList.
 */
public class SharedBoundedArrayList<E> extends ArrayList<E> implements
        IBoundedCollection
{

    private static final long serialVersionUID = 1L;

    private final SharedBoundsEnforcer boundsEnforcer;

    /**
     * If this collection becomes too big, this limit will be responsible for taking the appropriate action
     *
     * @param initialCapacity
     * @param upperLimit
     */
    public SharedBoundedArrayList(int initialCapacity,
                                  int upperLimit)
    {
        super(initialCapacity);
        boundsEnforcer = new SharedBoundsEnforcer(this,upperLimit);

    }

    /**
     * If this collection becomes too big, this limit will be responsible for taking the appropriate action
     *
     * Initial Capacity of this collection will be defined by java list.
     *
     * @param upperLimit
     */
    public SharedBoundedArrayList(int upperLimit)
    {
        // Initial capacity is ArrayList's default.
        boundsEnforcer = new SharedBoundsEnforcer(this,upperLimit);
    }

    /**
     * If this collection becomes too big, BoundsPolicy will be responsible for taking the appropriate action
     * @param upperLimit
     * @param policy
     */
    public SharedBoundedArrayList(int upperLimit, BoundsPolicy policy)
    {
        this(upperLimit, policy, null);
    }

    /**
     * If this collection becomes too big, BoundsPolicy will be responsible for taking the appropriate action
     * @param upperLimit
     * @param policy
     * @param action ICustomAction object, if BoundsPolicy provided is CALL_ACTION_IF_BOUND_EXCEEDED
     */
    public SharedBoundedArrayList(int upperLimit, BoundsPolicy policy, ICustomAction action)
    {
        boundsEnforcer = new SharedBoundsEnforcer(this,upperLimit,policy, action);
    }

    public void setILogger(ILogger logger)
    {
        boundsEnforcer.setLogger(logger);
    }

    @Override
    public void _resize(int newLimit)
    {
        //realistically, we cannot control the size of this collection, since there could be a lot
        //of references to it even before a bounds manager wants to resize it.
        //ensureCapacity attempts this, but new references will be created to a new object.
        //we must ensure that all objects derive their reference via the bounds manager
    }

    @Override
    public boolean add(E e)
    {
        boolean bReturn = false;
        // A refused add returns false and leaves the list unchanged, so callers must check the
        // result.
        if (boundsEnforcer.checkCapacity(1))
        {
            bReturn = super.add(e);
        }
        return bReturn;
    }

    @Override
    public void add(int index,
                    E element)
    {
        // This overload returns void, so when checkCapacity returns false the element is dropped
        // with no signal to the caller.
        if (boundsEnforcer.checkCapacity(1))
        {
            super.add(index,element);
        }
    }


    @Override
    public boolean addAll(int index,
                          Collection<? extends E> c)
    {
        boolean bReturn = false;
        // Room is requested for the whole collection at once, so a batch that does not fit is
        // refused entirely, even if part of it would fit. A null collection fails on c.size()
        // before any check.
        if (boundsEnforcer.checkCapacity(c.size()))
        {
            bReturn = super.addAll(index,c);
        }
        return bReturn;
    }

    @Override
    public boolean addAll(Collection<? extends E> c)
    {
        boolean bReturn = false;
        if (boundsEnforcer.checkCapacity(c.size()))
        {
            bReturn = super.addAll(c);
        }
        return bReturn;
    }


    @Override
    public int getCurrentSize()
    {
        // Exact ArrayList size.
        return this.size();
    }

    @Override
    public void setNewUpperBound(int newUpperBound)
    {
        boundsEnforcer.setNewLimit(newUpperBound);
    }

    @Override
    public void setNewPolicy(BoundsPolicy policy)
    {
        boundsEnforcer.setNewPolicy(policy);
    }

    @Override
    public SharedBoundsEnforcer getBoundsEnforcer()
    {
        return boundsEnforcer;
    }

    @Override
    public void setShouldIssue80PercentWarning(boolean shouldIssue80PercentWarning)
    {
        boundsEnforcer.setShouldIssue80PercentWarning(shouldIssue80PercentWarning);
    }
}
