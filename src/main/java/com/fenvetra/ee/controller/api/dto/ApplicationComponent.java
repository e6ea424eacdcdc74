/*
 * DTO for one component of an application, built on AAppConfigObject. It holds descriptive fields,
 * scaling settings with their workflow ids, a discovered BT limit with a separate "set" flag, and
 * visualization data. The accessors store and return values as given, with no checks.
 * constructTransactionFlowItemIdentifier builds a flow identifier from the inherited id, and
 * toString prints a subset of the fields.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.util.collections.ArrayUtils;

@UiCodeGen
@TSCodeGen(exclude=true)
public class ApplicationComponent extends AAppConfigObject {
    private String description;
	private ComponentType componentType;
	/**
	 * Still exposed through its getter and setter and printed by toString despite the deprecation.
	 */
	@Deprecated
	private LogCollector[] logCollectors;
	private int numberOfApplicationComponentNodes;
	private boolean dynamicScalingEnabled;
	private long scaleUpWorkflowId;
	private long scaleDownWorkflowId;
	private ApplicationComponentVisualization visualization;
	/**
	 * An int defaults to 0, so this value alone cannot tell an explicit limit of 0 from no limit;
	 * discoveredBTLimitSet carries that distinction.
	 */
	private int discoveredBTLimit;
	/**
	 * Neither setter updates the other field, so a caller that sets the limit must set this flag
	 * too.
	 */
	private boolean discoveredBTLimitSet;
	private long btTimestampMillis;
    private String faasType;


	public ApplicationComponent() {
		super();
	}


	/**
	 * Name and application id go through the inherited setters; every other field keeps its
	 * default of false, 0 or null.
	 */
	public ApplicationComponent(String name, long appId, ComponentType componentType) {
		super();
		this.setName(name);
		this.setApplicationId(appId);
		this.componentType = componentType;
	}

	public ComponentType getComponentType() {
		return componentType;
	}

	public void setComponentType(ComponentType componentType) {
		this.componentType = componentType;
	}

	public boolean isDynamicScalingEnabled() {
		return dynamicScalingEnabled;
	}

	public void setDynamicScalingEnabled(boolean dynamicScalingEnabled) {
		this.dynamicScalingEnabled = dynamicScalingEnabled;
	}

	public long getScaleUpWorkflowId() {
		return scaleUpWorkflowId;
	}

	public void setScaleUpWorkflowId(long scaleUpWorkflowId) {
		this.scaleUpWorkflowId = scaleUpWorkflowId;
	}

	public long getScaleDownWorkflowId() {
		return scaleDownWorkflowId;
	}

	public void setScaleDownWorkflowId(long scaleDownWorkflowId) {
		this.scaleDownWorkflowId = scaleDownWorkflowId;
	}

	public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored array itself, so changes to its elements show up in this object.
     */
    public LogCollector[] getLogCollectors() {
        return logCollectors;
    }

    public void setLogCollectors(LogCollector[] logCollectors) {
        this.logCollectors = logCollectors;
    }

	public void setVisualization(ApplicationComponentVisualization visualization) {
		this.visualization = visualization;
	}

	public ApplicationComponentVisualization getVisualization() {
		return visualization;
	}

	public int getNumberOfApplicationComponentNodes() {
		return numberOfApplicationComponentNodes;
	}

	public void setNumberOfApplicationComponentNodes(
			int numberOfApplicationComponentNodes) {
		this.numberOfApplicationComponentNodes = numberOfApplicationComponentNodes;
	}

	public int getDiscoveredBTLimit() {
		return discoveredBTLimit;
	}

	public void setDiscoveredBTLimit(int discoveredBTLimit) {
		this.discoveredBTLimit = discoveredBTLimit;
	}

	public long getBtTimestampMillis() {
		return btTimestampMillis;
	}

	public void setBtTimestampMillis(long btTimestampMillis) {
		this.btTimestampMillis = btTimestampMillis;
	}

	public boolean isDiscoveredBTLimitSet() {
		return discoveredBTLimitSet;
	}

	public void setDiscoveredBTLimitSet(boolean discoveredBTLimitSet) {
		this.discoveredBTLimitSet = discoveredBTLimitSet;
	}

    public String getFaasType() {
        return faasType;
    }

    public void setFaasType(String faasType) {
        this.faasType = faasType;
    }

    @Override
    public TransactionFlowItemIdentifier constructTransactionFlowItemIdentifier() {
         // The identifier is built from the numeric id alone.
         return new TransactionFlowItemIdentifier(getId());
    }
	 
	 @Override
    public String toString() {
    	String TAB = "    ";
    	String retValue = "";
        // Leaves out visualization, discoveredBTLimit, discoveredBTLimitSet, btTimestampMillis and
        // faasType. logCollectors goes through ArrayUtils.arrayFriendlyToString, because plain
        // concatenation would print only the array's type and hash.
        retValue = "ApplicationComponent ( "
        + super.toString() + TAB
        + "id = " + this.getId() + TAB
        + "name = " + this.getName() + TAB
        + "description = " + this.description + TAB
        + "componentType = " + this.componentType + TAB
        + "logCollectors = " + ArrayUtils.arrayFriendlyToString(this.logCollectors) + TAB
        + "numberOfApplicationComponentNodes = " + this.numberOfApplicationComponentNodes + TAB
        + "dynamicScalingEnabled = " + this.dynamicScalingEnabled + TAB
        + "scaleUpWorkflowId = " + this.scaleUpWorkflowId + TAB
        + "scaleDownWorkflowId = " + this.scaleDownWorkflowId + TAB
        + " )";
        return retValue;
    }
}
