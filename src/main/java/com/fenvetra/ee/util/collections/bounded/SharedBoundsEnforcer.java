package com.fenvetra.ee.util.collections.bounded;

import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.collections.bounded.safety.ICustomAction;
import com.fenvetra.ee.util.enums.EnumHelper;
import com.fenvetra.ee.util.javaspecific.atomic.AgentVolatileLongImpl;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.NoOpLogger;
import com.fenvetra.ee.util.reflect.ReflectionUtilityCommon;
import com.fenvetra.ee.util.spi.IAgentVolatileLong;
import com.fenvetra.ee.util.system.SystemUtils;

/**
 * This class shares a scheme to pro-actively control the size of collections
 * and take action before problems occur..
 * It can be used to bound any collection or semi-collection
 */
public class SharedBoundsEnforcer
{
    // Pro-active warnings will only be issued once per this period (in millis)
    private static final long MINIMUM_TIME_BETWEEN_WARNINGS = 2*60*1000;

    private static final ILogger NOOP_LOGGER = new NoOpLogger();

    /**
     * Registration happens in the constructor, so only enforcers created after setBoundsMonitor
     * reach the monitor.
     */
    private static IBoundsMonitor boundsMonitor=null;


    private ILogger logger = NOOP_LOGGER;

    public static final int DEFAULT_UPPER_LIMIT = 500;

    public static final BoundsPolicy DEFAULT_POLICY = BoundedCollectionLimits.DEFAULT_BOUNDS_POLICY;

    /**
     * Read once from the system property in the static block. When non-null, getPolicyToUse
     * returns it instead of each instance's policy.
     */
    private static BoundsPolicy overridePolicy = null;

    private static final BoundsPolicy[] allPolicies = EnumHelper.getValues(BoundsPolicy.class);

    // System property naming the policy to use for Bounded Collections.
    // When set, it overrides the policy of every bounds enforcer.
    private static final String DEFAULT_POLICY_PROP_NAME = "com.appdynamics.bounded.collections.default.policy";

    // Minimum upper limit to allow warnings to be issued
    private static final int MIN_UPPER_LIMIT_FOR_WARNING = 10;

    /**
     * With specifiedLimit 500 and bufferPct 0.1, upperLimit is 500 + 50 = 550.
     */
    protected volatile int upperLimit;  // this is the larger limit

    protected volatile int warnLimit; // this is the smaller size, 80% or something like that, based off of the upper limit

    protected volatile int specifiedLimit; //This is the hard limit that the user specified

    protected BoundsPolicy policy; // whether to drop elements, remove elements, or do nothing
    private volatile boolean upperLimitExceededMessageIssued; //whether the upper limit exceeded message has been issued
    private volatile boolean warningIssued; // whether the warning message has been issued

    private volatile boolean shouldIssue80PercentWarning;

    protected final IBoundedCollection collection;

    protected final ICustomAction action;

    /**
     * Zero until setBufferPct runs, so at construction upperLimit equals the specified limit.
     */
    private float bufferPct = 0;
    
    private IAgentVolatileLong timeOfLastWarningMessage = new AgentVolatileLongImpl();
    
    /**
     * Built once on first overflow and rethrown every time after, so its stack trace always points
     * at that first overflow.
     */
    private RuntimeException runtimeExceptionForBoundsExceeded = null;

    public static void setBoundsMonitor(IBoundsMonitor newBoundsMonitor)
    {
        SharedBoundsEnforcer.boundsMonitor = newBoundsMonitor;
    }
    
    static
    {

        // Attempt to set a new policy such that Bounded collections can universally be controlled
        String defaultPolicyString = SystemUtils.getProperty(DEFAULT_POLICY_PROP_NAME);

        // If the property names no policy exactly, parsing yields null and no override applies.
        if(defaultPolicyString != null)
        {
            overridePolicy = parseBoundsPolicyString(defaultPolicyString);
        }
    }
    
    protected SharedBoundsEnforcer(IBoundedCollection collection, int upperLimit)
    {
    	this(collection,upperLimit,DEFAULT_POLICY,null);
    }
    
    public SharedBoundsEnforcer(IBoundedCollection collection, int upperLimit, BoundsPolicy policy)
    {
    	this(collection,upperLimit,policy,null);
    }
    
    public SharedBoundsEnforcer(IBoundedCollection collection, int upperLimit, BoundsPolicy policy, ICustomAction action) {
        this.specifiedLimit = upperLimit;
        this.upperLimit = calculateTrueUpperLimit(upperLimit);
        this.policy = policy;
        this.collection = collection;
        this.action = action;
        this.shouldIssue80PercentWarning = false;
        // This checks the constructor's policy, not the override. A null policy throws
        // NullPointerException here.
        if ( policy.equals(BoundsPolicy.CALL_ACTION_IF_BOUND_EXCEEDED) && this.action == null ){
        	
        	throw new IllegalArgumentException("ICustomAction is null while policy is set to " + BoundsPolicy.CALL_ACTION_IF_BOUND_EXCEEDED);
        }
        // This must follow the upperLimit assignment, since warnLimit derives from it.
        setWarnLimit();
        registerWithMonitor(this);
    }

    public void setLogger(ILogger logger)
    {
        if(logger != null)
        {
            this.logger = logger;
        }
        else
        {
            this.logger = NOOP_LOGGER;
        }

    }
    
    public int getUpperLimit()
    {
    	return upperLimit;
    }
    
    public BoundsPolicy getPolicy()
    {
    	return policy;
    }
    
    public ICustomAction getAction()
    {
    	return action;
    }


    public IBoundedCollection getCollection()
    {
        return collection;
    }
    
    public void setNewPolicy(BoundsPolicy newPolicy)
    {
        // A null is ignored. A global override still wins over this policy in getPolicyToUse.
        if (newPolicy != null && newPolicy != policy)
        {
            this.policy = newPolicy;
        }
    }


    public void setNewLimit(int newLimit)
    {
        // Compared against the unbuffered limit, so passing the same value does nothing.
        if (newLimit != this.specifiedLimit)
        {
            this.specifiedLimit = newLimit;
            int newCalculatedLimit = calculateTrueUpperLimit(newLimit);
            newActualLimitDefined(newCalculatedLimit);
        }
        
    }
    
    private void newActualLimitDefined(int newActualLimit)
    {
        if (newActualLimit < this.upperLimit)
        {
            // Uses the instance policy, not the override, to choose between trimming the
            // collection and only warning.
            if(policy != BoundsPolicy.WARN_IF_BOUND_EXCEEDED)
            {
                collection._resize(newActualLimit);
            }
            else
            {
                if (collection.getCurrentSize() > newActualLimit)
                {
                    warnUpperLimitExceeded(getPolicyToUse());
                }
            }
        }
        // reset the check so that the count can go back up to the limit
        else
        {
            //else just reset the bit so that the warnUpper limitExceeded check doesn't get mad at us next time we call it
            this.upperLimitExceededMessageIssued = false;
        }
        

        // Assigned after the comparison above, which needs the old limit.
        this.upperLimit = newActualLimit;
        setWarnLimit();
        
    }
    
    
    public void setBufferPct(float bufferPct)
    {
        this.bufferPct = bufferPct;
        
        // Rederived from specifiedLimit: 200 with bufferPct 0.25 gives 250. A larger result clears
        // the exceeded flag.
        int newCalculatedLimit = calculateTrueUpperLimit(specifiedLimit);
        
        newActualLimitDefined(newCalculatedLimit);
    }

    /**
     * Issue warning messages that the upper size limit is exceeded.  This method only issues a warning when (1) upperLimitExceeded has not been set, (2) a logger is defined and (3) the minimum time since the last warning has passed.
     * @return true if the warning was issued by this call, otherwise false.
     */
    protected boolean warnUpperLimitExceeded(BoundsPolicy policy)
    {
        boolean bReturn = false;
        // if upperLimitExceeded message hasn't been issued yet.
        if (!upperLimitExceededMessageIssued)
        {
            if (logger != null)
            {
                /** Get the times of the last warning message that was sent */
                long currentTime = ClockUtils.getCurrentTime();
                /** Print another warning if the amount of time between the last warning and the current warning exceed the minimum */
                if(currentTime - timeOfLastWarningMessage.get() > MINIMUM_TIME_BETWEEN_WARNINGS)
                {
                    // At most one message per two minutes per enforcer, even after the flag is
                    // cleared.
                    logger.warn(this.toString()
                            + " has exceeded maximum size of " + Integer.toString(upperLimit) + " entries."
                            + (getPolicyToUse() != BoundsPolicy.WARN_IF_BOUND_EXCEEDED ? "  New element not added" : ""));
    
                    bReturn = true;
    
                    upperLimitExceededMessageIssued = true;
                    timeOfLastWarningMessage.set(currentTime);
                }

            }
        }
        return bReturn;
    }

    /**
     * Returns false only for SILENT_FAIL_BOUND_EXCEEDED and throws for
     * EXCEPTION_IF_BOUND_EXCEEDED. The warn and custom-action policies return true, so the caller
     * still adds past the limit.
     */
    public boolean checkCapacity(int numToAdd)
    {
        boolean bReturn = true;

        BoundsPolicy policy = getPolicyToUse();

        boolean capacityExceeded = false;
        int currentSize = collection.getCurrentSize();
        // Limit 500, size 498, adding 5: 503 > 500, so the collection is asked to shrink to 400 -
        // 5 = 395.
        if ((currentSize + numToAdd) > upperLimit)
        {
            // check to see if we can remove elements, or return false or drop elements(see policy)
            int sizeTarget = upperLimit * 80 / 100;

            // shrink to 80% of the limit, leaving room for the new elements
            collection._resize(sizeTarget - numToAdd);
            // Re-read because _resize may have removed elements. Collections with a no-op _resize
            // keep their size.
            currentSize = collection.getCurrentSize();

            if(logger != null && logger.isDebugEnabled())
            {
                logger.debug("SharedEnforcer "+this.toString()+" has called _resize() method for "+ collection.toString()+".  Collection size is now " + Integer.toString(currentSize));
            }
            if ((currentSize + numToAdd) > upperLimit)
            {
                // call the warning upper limit method exceeded
                warnUpperLimitExceeded(policy);
                switch(policy)
                {
                case SILENT_FAIL_BOUND_EXCEEDED:
                    bReturn = false;
                    break;
                case EXCEPTION_IF_BOUND_EXCEEDED:
                    if(runtimeExceptionForBoundsExceeded == null){
                    	Exception bee = new BoundsExceededException("Capacity of collection exceeded");
                    	runtimeExceptionForBoundsExceeded = new RuntimeException(bee.getMessage(), bee);
                    }
                    throw runtimeExceptionForBoundsExceeded;
                case CALL_ACTION_IF_BOUND_EXCEEDED:
                	// After the action runs, true is still returned and the caller adds the
                	// element.
                	action.aboveCapacity(collection);
                	break;
                default:
                	break;
                }
                // if it is just WARN_IF_BOUND_EXCEEDED, do not return false, let it grow without bounds
                capacityExceeded = true;
            }
        }
        // check to see if we need to warn that we're nearing capacity
        if(!capacityExceeded && shouldIssue80PercentWarning && this.upperLimit >= MIN_UPPER_LIMIT_FOR_WARNING
                && (collection.getCurrentSize() + numToAdd) >= warnLimit)
        {
            //only print the message once
            if(!warningIssued)
            {
                if (logger != null)
                {
                    logger.warn("Warning - " + this.toString()
                            + " has exceeded 80% maximum size of " + Integer.toString(upperLimit) + " entries.");

                    warningIssued = true;
                }
            }
        }
        else
        {
            // Otherwise reset the warning state
            warningIssued = false;
            // This branch also runs after an overflow, so the exceeded flag clears right away and
            // only the two-minute gap limits repeats.
            upperLimitExceededMessageIssued = false;
        }

        return bReturn;
    }

    /**
     *  Get the Policy to use for this class.  Test for a global override first, and return the class policy if absent.
     */
    public BoundsPolicy getPolicyToUse()
    {
        // Read on every call, so setOverridePolicy takes effect immediately for all enforcers.
        return overridePolicy != null ? overridePolicy : policy;
    }

    protected static BoundsPolicy parseBoundsPolicyString(String policy)
    {

        BoundsPolicy returnObject = null;
        for(BoundsPolicy nextPolicy : allPolicies)
        {
            // Exact, case-sensitive match against toString. Returns null when nothing matches.
            if (policy.equals(nextPolicy.toString()))
            {
                returnObject = nextPolicy;
                break;
            }
        }

        return returnObject;

    }
    
    private void setWarnLimit()
    {
        // Integer division truncates: 550 gives 440, and 9 gives 7.
        this.warnLimit = (this.upperLimit * 80) / 100;
    }
    
    private static void registerWithMonitor(SharedBoundsEnforcer boundsEnforcer)
    {
        if(boundsMonitor != null)
        {
            boundsMonitor.registerCollection(boundsEnforcer);
        }
    }

    public void setShouldIssue80PercentWarning(boolean shouldIssue80PercentWarning)
    {
        this.shouldIssue80PercentWarning = shouldIssue80PercentWarning;
    }
    
    public String getBoundsPropertyName()
    {
        // return null to indicate that this bound is not associated with a specific property name
        return null;
    }
    
    public String getBoundsServiceName()
    {
        // return null to indicate that this bound is not associated with a specific service
        return null;
    }
    
    /**
     * Add the buffer percentage to the defined upper limit and return the result.
     * @param definedUpperLimit
     */
    private int calculateTrueUpperLimit(int definedUpperLimit)
    {

        // The cast truncates: 7 with bufferPct 0.5 gives 7 + 3 = 10.
        int returnUpperLimit = definedUpperLimit + (int)(definedUpperLimit * bufferPct);

        return returnUpperLimit;
    }
    
    /**
     * Set the override policy to a new policy.  To unset an override policy, set to null.
     * @param newPolicy
     */
    protected static void setOverridePolicy(BoundsPolicy newPolicy)
    {
        // Static, so this changes the effective policy of every enforcer at once.
        overridePolicy = newPolicy;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BoundsEnforcer for collection ").append(ReflectionUtilityCommon.getName(collection.getClass()));
        return sb.toString();
    }
}
