/*
 * Network statistics for one entity in a hierarchy, holding latency, packet loss, throughput, pie
 * and error values. The parent class supplies the entity definition and children, and this class
 * adds the five values with plain accessors.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;

import java.util.Collection;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class NetworkStats extends AHeirarchialStats<NetworkStats>
{
    private PerformanceValue latency;
    private PerformanceValue packetLoss;
    private PerformanceValue throughput;
    private PerformanceValue pie;
    private PerformanceValue errors;

    public NetworkStats()
    {
    }

    /**
     * Sets the entity and the children through the inherited setters, using the array form for
     * children.
     */
    public NetworkStats(EntityDefinition entityDefinition, NetworkStats[] children)
    {
        setEntityDefinition(entityDefinition);
        setChildren(children);
    }

    public PerformanceValue getLatency()
    {
        return latency;
    }

    public void setLatency(PerformanceValue latency)
    {
        this.latency = latency;
    }

    public PerformanceValue getPacketLoss()
    {
        return packetLoss;
    }

    public void setPacketLoss(PerformanceValue packetLoss)
    {
        this.packetLoss = packetLoss;
    }

    public PerformanceValue getThroughput()
    {
        return throughput;
    }

    public void setThroughput(PerformanceValue throughput)
    {
        this.throughput = throughput;
    }

    public PerformanceValue getPie()
    {
        return pie;
    }

    public void setPie(PerformanceValue pie)
    {
        this.pie = pie;
    }

    public PerformanceValue getErrors()
    {
        return errors;
    }

    public void setErrors(PerformanceValue errors)
    {
        this.errors = errors;
    }

    /**
     * Converts the collection to a NetworkStats array with the inherited collectionToArray helper
     * and hands it to the array overload, so both forms store children the same way.
     */
    @Override
    public void setChildren(Collection<NetworkStats> children){
        setChildren(collectionToArray(children, NetworkStats.class));
    }
}
