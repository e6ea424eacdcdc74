/*
 * Holds one .NET pool's name, three long counters (requests per second, arrival rate, maximum
 * queue item age) and the array of requests executing in it, as a plain serializable bean. Nothing
 * is validated or derived; each getter returns exactly what its setter last stored, and every
 * field starts at its Java default of null or zero.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

@IgnoreProtoGen
@AS3CodeGen(exclude=true) @UiCodeGen
@TSCodeGen(exclude = true)
public class DotNetAppPoolInformation implements SingularitySerializable
{
    /**
     * Kept at 1 so serialized instances stay compatible; Java serialization rejects a stream whose
     * stored value differs from this one.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private long requestsPerSec;
    private long arrivalRate;
    private long maxQueueItemAge;
    private DotNetAppPoolRequest[] executingRequests;

    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public long getRequestsPerSec()
    {
        return requestsPerSec;
    }
    public void setRequestsPerSec(long requestsPerSec)
    {
        this.requestsPerSec = requestsPerSec;
    }
    public long getArrivalRate()
    {
        return arrivalRate;
    }
    /**
     * The parameter name differs from the field, but the value goes straight into arrivalRate.
     */
    public void setArrivalRate(long arrivalPerSec)
    {
        this.arrivalRate = arrivalPerSec;
    }
    public long getMaxQueueItemAge()
    {
        return maxQueueItemAge;
    }
    public void setMaxQueueItemAge(long maxQueueItemAge)
    {
        this.maxQueueItemAge = maxQueueItemAge;
    }

    /**
     * The array is stored and returned by reference, so a caller that changes its elements changes
     * this object too; it stays null until a setter runs.
     */
    public DotNetAppPoolRequest[] getExecutingRequests()
    {
        return executingRequests;
    }
    public void setExecutingRequests(DotNetAppPoolRequest[] executingRequests)
    {
        this.executingRequests = executingRequests;
    }

}
