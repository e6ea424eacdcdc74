/*
 * Records one method seen in a tier: its call element, call count, node and tier ids, a time
 * change and the ids of related request segments. Identity through equals and hashCode uses only
 * the tier id, class name and method name. compareTo orders by timeChange first and then falls
 * back to those same fields, so callCount, nodeId and the id array take no part in identity or
 * order.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MethodDetail implements SingularitySerializable, Comparable<MethodDetail> {
    private static final long serialVersionUID = 1L;

    /**
     * equals and hashCode dereference this, so it must be set before the object goes into a hash
     * set or map.
     */
    private CallElement callElement;

    private int callCount;
    private long nodeId;
    private long tierId;

    /**
     * Primary sort key in compareTo, in ascending order.
     */
    private int timeChange;

    private long[] requestSegmentDataIds;

    public MethodDetail()
    {
    }

    /**
     * Returns 0 only when timeChange matches and equals holds. Equal times with unequal details
     * are ordered by tier, class name and method name, so a sorted set keeps both entries.
     */
    @Override
    public int compareTo(MethodDetail other)
    {
        int timeVal1 = getTimeChange();
        int timeVal2 = other.getTimeChange();

        // Example: a timeChange of 5 sorts before 12, whatever the other fields hold.
        if (timeVal1 < timeVal2)
        {
            return -1;
        }
        else if (timeVal1 > timeVal2)
        {
            return 1;
        }
        else if (equals(other))
        {
            return 0;
        }
        else
        { //timeVals are equal, but elements are different
            // Tie-break example: with both timeChange values at 3 and tiers 7 and 9, Long.compare
            // gives -1 before any name is read.
            int result = Long.compare(getTierId(), other.getTierId());
            if (result == 0)
            {
                result = compareNames(getCallElement().getClassName(), other.getCallElement().getClassName());
            }
            if (result == 0)
            {
                result = compareNames(getCallElement().getMethodName(), other.getCallElement().getMethodName());
            }
            return result;
        }
    }

    private static int compareNames(String name1, String name2)
    {
        // Null sorts before any non-null name and two nulls count as equal, so compareNames(null,
        // "a") gives -1 and compareNames("a", null) gives 1.
        if (name1 == null || name2 == null)
        {
            return name1 == name2 ? 0 : (name1 == null ? -1 : 1);
        }
        return name1.compareTo(name2);
    }

    /**
     * Declared final, like hashCode, so subclasses cannot redefine identity away from tier, class
     * and method.
     */
    public final boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof MethodDetail))
        {
            return false;
        }
        else
        {
            MethodDetail compare = (MethodDetail) o;
            if (getTierId() != compare.getTierId())
            {
                return false;
            }
            CallElement callElement1 = getCallElement();
            CallElement callElement2 = compare.getCallElement();

            // Method names are compared null-aware: two nulls match and a single null fails.
            String methodName1 = callElement1.getMethodName();
            String methodName2 = callElement2.getMethodName();
            if (methodName1 != null && methodName2 != null)
            {
                if (!methodName1.equals(methodName2))
                {
                    return false;
                }
            }
            else if (methodName1 != methodName2)
            {
                return false;
            }
            // Class names get no null handling, so the first call element needs a non-null class
            // name once tier ids and method names match.
            if (!(callElement1.getClassName().equals(callElement2.getClassName())))
            {
                return false;
            }
        }
        return true;
    }

    public final int hashCode()
    {
        // Passes the same three fields that equals compares to
        // APersistentObject.calculateHashCode; timeChange and callCount are not passed, so
        // changing them leaves the hash input unchanged.
        int ret = APersistentObject.calculateHashCode(getTierId(), getCallElement().getClassName(),
                getCallElement().getMethodName());
        return ret;
    }

    public int getCallCount()
    {
        return callCount;
    }

    public void setCallCount(int callCount)
    {
        this.callCount = callCount;
    }

    public CallElement getCallElement()
    {
        return callElement;
    }

    public void setCallElement(CallElement callElement)
    {
        this.callElement = callElement;
    }

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }

    public long getTierId()
    {
        return tierId;
    }

    public void setTierId(long tierId)
    {
        this.tierId = tierId;
    }

    public int getTimeChange()
    {
        return timeChange;
    }

    public void setTimeChange(int timeChange)
    {
        this.timeChange = timeChange;
    }

    /**
     * @return the request segment data result ids
     */
    public long[] getRequestSegmentDataIds() {
        return requestSegmentDataIds;
    }

    /**
     * @param requestSegmentDataIds the requestSegmentDataIds to set
     */
    public void setRequestSegmentDataIds(long[] requestSegmentDataIds) {
        // Stored by reference, so later changes to the passed array show through the getter.
        this.requestSegmentDataIds = requestSegmentDataIds;
    }

}
