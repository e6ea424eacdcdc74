package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.HashMap;

/**
 * Object for Application structural component information.
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentInfo {

    /**
     * All counts start at 0. Nothing in this class keeps the per-type counts summing to
     * numberOfComponents, and each setter stores any long, negatives included.
     */
    private long numberOfComponents;
    private long numberOfJavaComponents;
    private long numberOfDotNetComponents;
    private long numberOfPhpComponents;
    private long numberOfNodeJSComponents;
    private long numberOfDBComponents;
    private long numberOfMessageServerComponents;
    private long numberOfLoadBalancerComponents;
    private long numberOfWebServerComponents;
    /**
     * Holds whatever the caller sets. No rule here derives it from the typed counts above it.
     */
    private long numberOfOtherComponents;
    /**
     * Counts nodes rather than components and is set independently of every component count.
     */
    private long numberOfNodes;

    /**
     * Per-type counts keyed by type name and held as Integer, unlike the long counters above.
     * Stays null until setComponentTypeMap runs.
     */
    private HashMap<String, Integer> componentTypeMap;

    /**
     * Leaves every count at 0 and the map null, so a partly filled object reads as zero rather
     * than failing.
     */
    public ApplicationComponentInfo() {
    }

    /**
     * Number of components
     * @return
     */
    public long getNumberOfComponents() {
        return numberOfComponents;
    }

    /**
     * Number of components
     * @param numberOfComponents
     */
    public void setNumberOfComponents(long numberOfComponents) {
        this.numberOfComponents = numberOfComponents;
    }


    /**
     * Number of JAVA components
     * @return
     */
    public long getNumberOfJavaComponents() {
        return numberOfJavaComponents;
    }

    /**
     * Number of JAVA components
     * @param numberOfJavaComponents
     */
    public void setNumberOfJavaComponents(long numberOfJavaComponents) {
        this.numberOfJavaComponents = numberOfJavaComponents;
    }

    /**
     * Number of DotNet components
     * @return
     */
    public long getNumberOfDotNetComponents() {
        return numberOfDotNetComponents;
    }

    /**
     * Number of DotNet components
     * @param numberOfDotNetComponents
     */
    public void setNumberOfDotNetComponents(long numberOfDotNetComponents) {
        this.numberOfDotNetComponents = numberOfDotNetComponents;
    }

    /**
     * Number of PHP components
     * @return
     */
    public long getNumberOfPhpComponents() {
        return numberOfPhpComponents;
    }

    /**
     * Number of PHP components
     * @param numberOfPhpComponents
     */
    public void setNumberOfPhpComponents(long numberOfPhpComponents) {
        this.numberOfPhpComponents = numberOfPhpComponents;
    }

    /**
     * Number of NodeJS components
     * @return
     */
    public long getNumberOfNodeJSComponents() {
        return numberOfNodeJSComponents;
    }

    /**
     * Number of NodeJS components
     * @param numberOfNodeJSComponents
     */
    public void setNumberOfNodeJSComponents(long numberOfNodeJSComponents) {
        this.numberOfNodeJSComponents = numberOfNodeJSComponents;
    }

    /**
     * Number of all component nodes
     * @return
     */
    public long getNumberOfNodes() {
        return numberOfNodes;
    }

    /**
     * Number of all component nodes
     * @param numberOfNodes
     */
    public void setNumberOfNodes(long numberOfNodes) {
        this.numberOfNodes = numberOfNodes;
    }

    /**
     * Component type map
     * @return
     */
    public HashMap<String, Integer> getComponentTypeMap() {
        // Returns the stored map, not a copy, so a caller that edits it changes this object.
        return componentTypeMap;
    }

    /**
     * Component type map
     * @param componentTypeMap
     */
    public void setComponentTypeMap(HashMap<String, Integer> componentTypeMap) {
        // Keeps the caller's map reference, so later edits by the caller show through here.
        // Passing null makes getComponentTypeMap return null again.
        this.componentTypeMap = componentTypeMap;
    }

    /**
     * Number of DB components
     * @return
     */
    public long getNumberOfDBComponents() {
        return numberOfDBComponents;
    }

    /**
     * Number of DB components
     * @param numberOfDBComponents
     */
    public void setNumberOfDBComponents(long numberOfDBComponents) {
        this.numberOfDBComponents = numberOfDBComponents;
    }

    /**
     * Number of Load Balancer components
     * @return
     */
    public long getNumberOfLoadBalancerComponents() {
        return numberOfLoadBalancerComponents;
    }

    /**
     * Number of Load Balancer components
     * @param numberOfLoadBalancerComponents
     */
    public void setNumberOfLoadBalancerComponents(long numberOfLoadBalancerComponents) {
        this.numberOfLoadBalancerComponents = numberOfLoadBalancerComponents;
    }

    /**
     * Number of Message Server components
     * @return
     */
    public long getNumberOfMessageServerComponents() {
        return numberOfMessageServerComponents;
    }

    /**
     * Number of Message Server components
     * @param numberOfMessageServerComponents
     */
    public void setNumberOfMessageServerComponents(long numberOfMessageServerComponents) {
        this.numberOfMessageServerComponents = numberOfMessageServerComponents;
    }

    /**
     * Number of Other components
     * @return
     */
    public long getNumberOfOtherComponents() {
        return numberOfOtherComponents;
    }

    /**
     * Number of Other components
     * @param numberOfOtherComponents
     */
    public void setNumberOfOtherComponents(long numberOfOtherComponents) {
        this.numberOfOtherComponents = numberOfOtherComponents;
    }

    /**
     * Number of WebServer components
     * @return
     */
    public long getNumberOfWebServerComponents() {
        return numberOfWebServerComponents;
    }

    /**
     * Number of WebServer components
     * @param numberOfWebServerComponents
     */
    public void setNumberOfWebServerComponents(long numberOfWebServerComponents) {
        this.numberOfWebServerComponents = numberOfWebServerComponents;
    }
}
