/*
 * Holds an application task's configuration: the definition it points at, input property values,
 * output property bindings, and a master-copy flag and id that serve SnapshotVersionable. copy()
 * builds a fresh Task field by field, calling copy() on each input property and, through
 * getCopyOfOutputPropertyBindings, on each output binding, so the copy gets new arrays rather than
 * sharing this object's. Setters and getters store and hand back the arrays themselves.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.util.collections.ArrayUtils;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class Task extends AAppConfigObject implements SnapshotVersionable
{
	/**
	 * Defaults to 0 until setDefinitionId is called; copy() carries it over unchanged.
	 */
	private long definitionId;
	
	private Property[] inputProperties;
	
	private boolean masterCopy;

	private long masterCopyId;
	
	private PropertyBinding[] outputPropertyBindings;



	@Override
	public Task copy() 
	{
    	Task copy = new Task();
    	
    	copy.setId(getId());
    	
    	copy.setVersion(getVersion());
 
    	copy.setApplicationId(getApplicationId());

    	copy.setDefinitionId(getDefinitionId());
    	
    	copy.setName(getName());

    	copy.setMasterCopy(isMasterCopy());

    	copy.setMasterCopyId(getMasterCopyId());

    	Property[] properties = getInputProperties();
    	if (properties != null)
    	{
    		Property[] propertiesCopy = new Property[properties.length];
    		for (int i = 0; i < propertiesCopy.length; i++)
    		{
    			propertiesCopy[i] = properties[i].copy();
    		}
    		copy.setInputProperties(propertiesCopy);
    	}

    	copy.setOutputPropertyBindings(getCopyOfOutputPropertyBindings());
    	
    	return copy;
	}
	
	
	/**
	 * Returns null when there are no bindings, else an array of the same length holding each
	 * binding's copy(); an empty array yields a new empty array.
	 */
	private PropertyBinding[] getCopyOfOutputPropertyBindings()
	{
		if (outputPropertyBindings == null)
		{
			return null;
		}
		
		PropertyBinding[] copy = new PropertyBinding[outputPropertyBindings.length];
		
		for (int i = 0; i < outputPropertyBindings.length; i++)
		{
			copy[i] = outputPropertyBindings[i].copy();
		}
		
		return copy;
	}
	

	/**
	 * @return the definitionId
	 */
	public long getDefinitionId() {
		return definitionId;
	}

	/**
	 * @param definitionId the definitionId to set
	 */
	public void setDefinitionId(long definitionId) {
		this.definitionId = definitionId;
	}

	/**
	 * @return the inputProperties
	 */
	public Property[] getInputProperties() {
		return inputProperties;
	}

	/**
	 * @param inputProperties the inputProperties to set
	 */
	public void setInputProperties(Property[] inputProperties) {
		this.inputProperties = inputProperties;
	}

	/**
	 * @return the masterCopy
	 */
	@Override
	public boolean isMasterCopy() {
		return masterCopy;
	}

	/**
	 * @param masterCopy the masterCopy to set
	 */
	@Override
	public void setMasterCopy(boolean masterCopy) {
		this.masterCopy = masterCopy;
	}

	/**
	 * @return the masterCopyId
	 */
	@Override
	public long getMasterCopyId() {
		return masterCopyId;
	}

	/**
	 * @param id the masterCopyId to set
	 */
	@Override
	public void setMasterCopyId(long id) {
		masterCopyId = id;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
	        String TAB = "    ";

		String retValue = "";

		retValue = "Task ( "
		    + super.toString() + TAB
		    + "id = " + this.getId() + TAB
		    + "name= " + this.getName() + TAB		    
		    + "definitionId = " + this.definitionId + TAB
		    + "properties = " + ArrayUtils.arrayFriendlyToString(this.inputProperties) + TAB
		    + "masterCopy = " + this.masterCopy + TAB
			+ "masterCopyId = " + this.masterCopyId + TAB
		    + " )";

		return retValue;
	}

	
	/**
	 * @return the outputPropertyBindings
	 */
	public PropertyBinding[] getOutputPropertyBindings() {
		return outputPropertyBindings;
	}

	/**
	 * @param outputPropertyBindings the outputPropertyBindings to set
	 */
	public void setOutputPropertyBindings(PropertyBinding...outputPropertyBindings) {
		this.outputPropertyBindings = outputPropertyBindings;
	}

	
}
