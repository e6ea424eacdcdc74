package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

import java.util.Date;

@UiCodeGen
@TSCodeGen(exclude=true)
public class Application extends AScopedConfigObject implements BaseApplication {
	private static final long serialVersionUID = 1L;
	
	private String description;
	private boolean template;
	private boolean active;
	private boolean running;
	/**
	 * Date is mutable and held by reference; the getter hands out the same instance the setter
	 * received.
	 */
	private Date runningSince;
	/**
	 * Primitive longs, so both workflow ids read 0 when never set.
	 */
	private long deployWorkflowId;
	private long undeployWorkflowId;
	private ApplicationVisualization visualization;
    /**
     * The array is stored and returned as given, not copied, so changes to its elements show
     * through this object.
     */
    private NameValuePair[] environmentProperties;
    private String eumAppName;
    private String accountGuid;
    private ApplicationTypeInfo applicationTypeInfo;

	

	public long getDeployWorkflowId() {
		return deployWorkflowId;
	}

	public void setDeployWorkflowId(long deployWorkflowId) {
		this.deployWorkflowId = deployWorkflowId;
	}

	public long getUndeployWorkflowId() {
		return undeployWorkflowId;
	}

	public void setUndeployWorkflowId(long undeployWorkflowId) {
		this.undeployWorkflowId = undeployWorkflowId;
	}

	/**
	 * @return the description
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the template
	 */
	@Override
	public boolean isTemplate() {
		return template;
	}

	/**
	 * @param template the template to set
	 */
	@Override
	public void setTemplate(boolean template) {
		this.template = template;
	}


	/**
	 * @return the active
	 */
	@Override
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active the active to set
	 */
	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @return the running
	 */
	@Override
	public boolean isRunning() {
		return running;
	}

	/**
	 * @param running the running to set
	 */
	@Override
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * @return the runningSince
	 */
	public Date getRunningSince() {
		return runningSince;
	}

	/**
	 * @param runningSince the runningSince to set
	 */
	@Override
	public void setRunningSince(Date runningSince) {
		this.runningSince = runningSince;
	}

	public void setVisualization(ApplicationVisualization visualization) {
		this.visualization = visualization;
	}

	public ApplicationVisualization getVisualization() {
		return visualization;
	}

	/**
	 * Gets the values of the environment properties.
	 */
	public NameValuePair[] getEnvironmentProperties() {
		return environmentProperties;
	}

	/**
	 * Sets the values of the environment properties.
	 */
	public void setEnvironmentProperties(NameValuePair[] environmentProperties) {
		this.environmentProperties = environmentProperties;
	}
	/**
	 * Get the name of the corresponding Application in End User Monitoring
	 */
	public String getEumAppName() {
		return eumAppName;
	}
	
	/**
	 * Set name of the corresponding Application in End User Monitoring
	 */
	public void setEumAppName(String eumAppName) {
		this.eumAppName = eumAppName;
	}

	/**
	 * Get account guid of the corresponding Application in End User Monitoring
	 */
	public String getAccountGuid() {
		return accountGuid;
	}

	/**
	 * Set account guid of the corresponding Application in End User Monitoring
	 */
	public void setAccountGuid(String accountGuid) {
		this.accountGuid = accountGuid;
	}

    public ApplicationTypeInfo getApplicationTypeInfo() {
        return applicationTypeInfo;
    }

    public void setApplicationTypeInfo(ApplicationTypeInfo applicationTypeInfo) {
        this.applicationTypeInfo = applicationTypeInfo;
    }

    @Override
    public TransactionFlowItemIdentifier constructTransactionFlowItemIdentifier() {
        // Wraps an entity definition typed as APPLICATION with this id, unlike
        // ApplicationComponent, which passes its id alone.
        return new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, getId()));
    }
    
    @Override
	public String toString() {
    	String TAB = "    ";
    	String retValue = "";
        // Leaves out active, visualization, environmentProperties, eumAppName, accountGuid and
        // applicationTypeInfo, so this is not a full dump of the object.
        retValue = "Application ( "
        + super.toString() + TAB
        + "description = " + this.description + TAB
        + "template = " + this.template + TAB
        + "running = " + this.running + TAB
        + "runningSince = " + this.runningSince + TAB
        + "deployWorkflowId = " + this.deployWorkflowId + TAB
        + "unDeployWorkflowId = " + this.undeployWorkflowId + TAB
        + " )";
        return retValue;
    }
}
