/*
 * Grouping key for counting request segment snapshots, built from either of two RequestSegmentData
 * types with the same field rules. It adds business transaction id, user-experience ordinal,
 * deep-dive policy and three flags to the app, tier and node ids held by SnapshotCountKey. equals
 * and hashCode cover every field, so equal keys merge in hash maps. matchesFilter tests a key
 * against a RequestSegmentDataFilter by combining the superclass id checks with checks on these
 * fields.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;

import java.io.Serializable;

public class RSDCountKey extends SnapshotCountKey implements Serializable
{
    // Filterable fields
    private final long businessTransactionId;
    private final boolean diagnosticSnapshot;
    private final boolean errorOccurred;
    private final boolean firstInChain;

    /**
     * Ordinal of RequestUserExperience, so it depends on the enum's declaration order. toString
     * and matchesFilter turn it back into a constant through values().
     */
    private final int rueOrdinal;
    /**
     * A null policy is stored as the empty string, so equals and hashCode can call methods on it
     * without null checks.
     */
    private final String deepDivePolicy;
    
    /**
     * With app-level aggregation, tier and node become -1. For example, two segments of
     * application 5 on different nodes, with the same transaction and flags, both give (5, -1, -1,
     * ...) and so count as one key.
     */
    public static RSDCountKey create(RequestSegmentData rsd, boolean appLevelAggregation) {
        if (appLevelAggregation) {
            return new RSDCountKey(rsd, rsd.getApplicationId(), -1L, -1L);
        } else {
            return new RSDCountKey(rsd);
        }
    }

    public static RSDCountKey create(com.appdynamics.dis.snapshots.messages.RequestSegmentData rsd, boolean appLevelAggregation) {
        if (appLevelAggregation) {
            return new RSDCountKey(rsd, rsd.getApplicationId(), -1L, -1L);
        } else {
            return new RSDCountKey(rsd);
        }
    }  
            
    private RSDCountKey(RequestSegmentData rsd)
    {
        this(rsd, rsd.getApplicationId(), rsd.getApplicationComponentId(), rsd.getApplicationComponentNodeId());
    }
    
    public RSDCountKey(com.appdynamics.dis.snapshots.messages.RequestSegmentData rsd)
    {
        this(rsd, rsd.getApplicationId(), rsd.getApplicationComponentId(), rsd.getApplicationComponentNodeId());
    }    
        
    private RSDCountKey(RequestSegmentData rsd, long appId, long tierId, long nodeId)
    {
        super(appId, tierId, nodeId);
        this.businessTransactionId = rsd.getBusinessTransactionId();
        
        String userExperience = rsd.getUserExperience();
        // A null experience counts as NORMAL. Any other string must exactly name a constant, or
        // valueOf throws IllegalArgumentException and no key is built.
        if (userExperience == null)
            this.rueOrdinal = RequestUserExperience.NORMAL.ordinal();
        else 
            this.rueOrdinal = RequestUserExperience.valueOf(userExperience).ordinal();
        
        this.deepDivePolicy = rsd.getDeepDivePolicy() == null ? "" : rsd.getDeepDivePolicy();        
        
        // A segment counts as diagnostic only when it has deep-dive data that was not delayed.
        // Example: hasDeepDiveData true with delayedDeepDive true gives false.
        this.diagnosticSnapshot = !rsd.isDelayedDeepDive() && rsd.isHasDeepDiveData();
        this.errorOccurred = rsd.isErrorOccured();
        this.firstInChain = rsd.isFirstInChain();
    }
    
    private RSDCountKey(com.appdynamics.dis.snapshots.messages.RequestSegmentData rsd, long appId, long tierId, long nodeId)
    {
        super(appId, tierId, nodeId);
        this.businessTransactionId = rsd.getBusinessTransactionId();
        
        String userExperience = rsd.getUserExperience();
        if (userExperience == null)
            this.rueOrdinal = RequestUserExperience.NORMAL.ordinal();
        else 
            this.rueOrdinal = RequestUserExperience.valueOf(userExperience).ordinal();
        
        this.deepDivePolicy = rsd.getDeepDivePolicy() == null ? "" : rsd.getDeepDivePolicy();        
        
        // Same rule as the other constructor, read through get-prefixed accessors.
        this.diagnosticSnapshot = !rsd.getDelayedDeepDive() && rsd.getHasDeepDiveData();
        this.errorOccurred = rsd.getErrorOccured();
        this.firstInChain = rsd.getFirstInChain();
    }    
    
    /**
     * Example: errorOccurred false with SLOW is bad, while errorOccurred false with NORMAL is not.
     */
    private boolean isBadRequest()
    {
        return errorOccurred || 
               rueOrdinal == RequestUserExperience.STALL.ordinal() ||
               rueOrdinal == RequestUserExperience.SLOW.ordinal() ||
               rueOrdinal == RequestUserExperience.VERY_SLOW.ordinal(); 
    }
    
    @Override
    public String toString()
    {
        final String TAB = "    ";
        
        String retValue = "RSDCountKey ( "
            + super.toString() + TAB
            + "bt: = "      + this.businessTransactionId + TAB
            + "user experience: = "      + RequestUserExperience.values()[this.rueOrdinal] + TAB
            + "policy: = "      + this.deepDivePolicy + TAB
            + "diag req: = "      + this.diagnosticSnapshot + TAB 
            + "firstInChain: = "      + this.firstInChain + TAB 
            + "error : = "      + this.errorOccurred + " )";

        return retValue;
    }

    @Override
    public int hashCode()
    {
        // Starts from the superclass hash and folds in the same fields equals compares, so equal
        // keys always hash alike.
        int result = super.hashCode();
        result = 37 * result + Long.hashCode(businessTransactionId);
        result = 37 * result + Boolean.hashCode(errorOccurred);
        result = 37 * result + Boolean.hashCode(firstInChain);
        result = 37 * result + Boolean.hashCode(diagnosticSnapshot);
        result = 37 * result + deepDivePolicy.hashCode();
        result = 37 * result + Integer.hashCode(rueOrdinal);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // An exact class check means an RSDCountKey never equals a plain SnapshotCountKey with the
        // same ids, which keeps equals symmetric.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        
        RSDCountKey other = (RSDCountKey) obj;
        // super.equals repeats the identity and class checks, then compares the three ids.
        if (!super.equals(obj))
            return false;
        if (other.businessTransactionId != businessTransactionId) {
            return false;
        }
        if (other.rueOrdinal != rueOrdinal)
        {
            return false;
        }
        if (!other.deepDivePolicy.equals(deepDivePolicy))
        {
            return false;
        }
        if (other.errorOccurred != errorOccurred)
        {
            return false;
        }
        if (other.firstInChain != firstInChain)
        {
            return false;
        }        
        if (other.diagnosticSnapshot != diagnosticSnapshot)
        {
            return false;
        }        
        return true;
    }  

    /**
     * All criteria must pass. Each id list or string criterion accepts everything when the filter
     * leaves it unset.
     */
    @Override
    public boolean matchesFilter(RequestSegmentDataFilter filter)
    {
        if (!super.matchesFilter(filter))
            return false;
        
        if (!match(filter.getBusinessTransactionIds(), businessTransactionId)) {
            return false;
        }
        
        if (!EventCountKey.match(filter.getDeepDivePolicy(), deepDivePolicy)) {
            return false;
        }
        
        // Boolean criteria only narrow. A filter value of true keeps keys whose flag is true,
        // while false keeps both, so no filter selects only false flags.
        if (!match(filter.isDiagnosticSnapshot(), diagnosticSnapshot))
            return false;
        
        if (!match(filter.isErrorOccured(), errorOccurred))
            return false;
        
        if (!match(filter.isFirstInChain(), firstInChain))
            return false;
        
        // Compared on the derived value, so a filter asking for bad requests keeps errored keys as
        // well as STALL, SLOW and VERY_SLOW ones.
        if (!match(filter.isBadRequest(), isBadRequest()))
            return false;
        
        if (!EventCountKey.match(filter.getUserExperience(), RequestUserExperience.values()[this.rueOrdinal].name()))
            return false;
        
        return true;
    }
    
    //yields true if either doFilter is false or actual is true
    private static boolean match(boolean doFilter, boolean actual)
    {
        return !doFilter || actual; 
    }
 }
