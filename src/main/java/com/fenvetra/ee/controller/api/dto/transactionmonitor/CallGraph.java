/*
 * Holds a call graph as a plain bean: a root call element, a total element count, flags about CPU
 * time and custom serialization, a truncation flag with its message, excluded package names, a
 * nested graph of the same type for hotspots, and name value pairs. Each field is reached only
 * through a getter and setter that store or return it as is, with no checks, so any reference can
 * be null and any count zero. The call element queue is marked with Jackson's JsonIgnore on the
 * field and on both accessors, so it is neither written to nor read from JSON.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.util.collections.ILinkedList;

import java.io.Serializable;

/**
 * Call graph of a transaction snapshot.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CallGraph implements Serializable {
    private static final long serialVersionUID = 1L;

    private CallElement root;
    /**
     * Set by the caller and not derived from root here; nothing keeps it in step with the elements
     * actually reachable from root.
     */
    private int totalElementCount;
    private boolean customSerialized;
    private boolean cpuTimeEnabled;
    private boolean extendedCpuTimeEnabled;
    private boolean dataTruncated;
    private String dataTruncationMessage;
    private String[] excludedPackages;
    /**
     * A CallGraph nested inside a CallGraph, so the structure can recurse; a hotspot graph can
     * itself carry another hotspot graph, and null ends the chain.
     */
    private CallGraph hotspotCallGraph;
    private NameValuePair[] nameValuePair;
    /**
     * Kept out of JSON on both reads and writes, so a graph built from JSON has this null until a
     * caller sets it.
     */
    @JsonIgnore
    private ILinkedList<CallElement> callElementQueue;

    public CallElement getRoot() {
        return root;
    }

    public void setRoot(CallElement root) {
        this.root = root;
    }

    public int getTotalElementCount() {
        return totalElementCount;
    }

    public void setTotalElementCount(int totalElementCount) {
        this.totalElementCount = totalElementCount;
    }

    public boolean isCustomSerialized() {
        return customSerialized;
    }

    public void setCustomSerialized(boolean customSerialized) {
        this.customSerialized = customSerialized;
    }

    public boolean isCpuTimeEnabled() {
        return cpuTimeEnabled;
    }

    public void setCpuTimeEnabled(boolean cpuTimeEnabled) {
        this.cpuTimeEnabled = cpuTimeEnabled;
    }

    public boolean isExtendedCpuTimeEnabled() {
        return extendedCpuTimeEnabled;
    }

    public void setExtendedCpuTimeEnabled(boolean extendedCpuTimeEnabled) {
        this.extendedCpuTimeEnabled = extendedCpuTimeEnabled;
    }

    public boolean isDataTruncated() {
        return dataTruncated;
    }

    public void setDataTruncated(boolean dataTruncated) {
        this.dataTruncated = dataTruncated;
    }

    public String getDataTruncationMessage() {
        return dataTruncationMessage;
    }

    public void setDataTruncationMessage(String dataTruncationMessage) {
        this.dataTruncationMessage = dataTruncationMessage;
    }

    public String[] getExcludedPackages() {
        return excludedPackages;
    }

    public void setExcludedPackages(String[] excludedPackages) {
        this.excludedPackages = excludedPackages;
    }

    public CallGraph getHotspotCallGraph() {
        return hotspotCallGraph;
    }

    public void setHotspotCallGraph(CallGraph hotspotCallGraph) {
        this.hotspotCallGraph = hotspotCallGraph;
    }

    public NameValuePair[] getNameValuePair() {
        return nameValuePair;
    }

    public void setNameValuePair(NameValuePair[] nameValuePair) {
        this.nameValuePair = nameValuePair;
    }

    @JsonIgnore
    public ILinkedList<CallElement> getCallElementQueue() {
        return callElementQueue;
    }

    @JsonIgnore
    public void setCallElementQueue(ILinkedList<CallElement> callElementQueue) {
        this.callElementQueue = callElementQueue;
    }

}
