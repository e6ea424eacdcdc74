/*
 * Describes a kind of compute center: its connector implementation class name, four flags for
 * machine create, terminate, restart and image save, definitions for the center's own properties,
 * and machine descriptor property definitions grouped by OS type. merge overlays another instance
 * onto this one. Three query methods split the grouped definitions into untyped definitions, typed
 * groups, and the definitions for a single OS type. Each query walks
 * machineDescriptorPropertyDefinitions in array order and returns a new array, which is empty
 * rather than null when nothing matches.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

@TSCodeGen (exclude = true)
@AS3CodeGen (exclude = true)
public class ComputeCenterType extends AScopedConfigObject {

	private String description;
	private String connectorImplClassName;
	// The four flags start as false until merge or a setter changes them.
	private boolean machineCreateDisabled;
	private boolean machineTerminateDisabled;
	private boolean machineRestartDisabled;
	private boolean machineImageSaveDisabled;
	private PropertyDefinition[] propertyDefinitions;
	// Each entry groups definitions under one OS type. An entry whose OS type is null holds
	// untyped definitions, and several entries may share the same type.
	private OSTypedPropertyDefinitions[] machineDescriptorPropertyDefinitions;

    /**
     * Merge the properties in one type into another.
     *
     * @param newState the one to overlay onto this.
     */
    public void merge(ComputeCenterType newState) {
        // Scalar fields are copied straight from newState, so a null name or description there
        // overwrites the current value. newState itself must not be null, since it is dereferenced
        // immediately.
        setName(newState.getName());
        setDescription(newState.getDescription());
        setBuiltIn(newState.isBuiltIn());
        setConnectorImplClassName(newState.getConnectorImplClassName());
        setMachineCreateDisabled(newState.isMachineCreateDisabled());
        setMachineTerminateDisabled(newState.isMachineTerminateDisabled());
        setMachineRestartDisabled(newState.isMachineRestartDisabled());
        setMachineImageSaveDisabled(newState.isMachineImageSaveDisabled());

        // Both definition arrays go through the two-argument merge overloads, with the current
        // array first and newState's array second. The result then replaces the field.
        PropertyDefinition[] mergedDefs = merge(getPropertyDefinitions(),newState.getPropertyDefinitions());
        setPropertyDefinitions(mergedDefs);

        OSTypedPropertyDefinitions[] mergedMacDescPropertyDefs = merge(getMachineDescriptorPropertyDefinitions(),newState.getMachineDescriptorPropertyDefinitions());
        setMachineDescriptorPropertyDefinitions(mergedMacDescPropertyDefs);
    }
    //-------------------------------------------------------------
	// Getters/Setters
	//-------------------------------------------------------------

	public String getConnectorImplClassName() {
		return this.connectorImplClassName;
	}

	public void setConnectorImplClassName(String implClassName) {
		this.connectorImplClassName = implClassName;
	}

	public boolean isMachineCreateDisabled() {
		return machineCreateDisabled;
	}

	public void setMachineCreateDisabled(boolean machineCreateDisabled) {
		this.machineCreateDisabled = machineCreateDisabled;
	}

	public boolean isMachineTerminateDisabled() {
		return machineTerminateDisabled;
	}
	
	public void setMachineTerminateDisabled(boolean machineTerminateDisabled) {
		this.machineTerminateDisabled = machineTerminateDisabled;
	}
	
	public boolean isMachineRestartDisabled() {
		return machineRestartDisabled;
	}
	
	public void setMachineRestartDisabled(boolean machineRestartDisabled) {
		this.machineRestartDisabled = machineRestartDisabled;
	}
	
	public boolean isMachineImageSaveDisabled() {
		return machineImageSaveDisabled;
	}
	
	public void setMachineImageSaveDisabled(boolean machineImageSaveDisabled) {
		this.machineImageSaveDisabled = machineImageSaveDisabled;
	}
	
	public PropertyDefinition[] getPropertyDefinitions() {
		return propertyDefinitions;
	}

	public void setPropertyDefinitions(PropertyDefinition[] propertyDefinitions) {
		this.propertyDefinitions = propertyDefinitions;
	}

	public OSTypedPropertyDefinitions[] getMachineDescriptorPropertyDefinitions() {
		return this.machineDescriptorPropertyDefinitions;
	}

	public void setMachineDescriptorPropertyDefinitions(OSTypedPropertyDefinitions[] defs) {
		this.machineDescriptorPropertyDefinitions = defs;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	//-------------------------------------------------------------
	// End Getter/Setters
	//-------------------------------------------------------------

	public PropertyDefinition[] getUntypedMachineDescriptorPropertyDefinitions()
	{
		// Flattens the definitions of every null-typed entry into one array. For example, entries
		// (null,[a]), (X,[b]) and (null,[c]) yield [a, c]. An entry whose definitions array is
		// null is skipped.
		List<PropertyDefinition> propertyDefinitions = new ArrayList<PropertyDefinition>();

		if ( machineDescriptorPropertyDefinitions != null) {
			for (OSTypedPropertyDefinitions defs : machineDescriptorPropertyDefinitions) {
				if ( defs.getOsType() == null) {
					// untyped props
					if ( defs.getPropertyDefinitions() != null) {
						for ( PropertyDefinition propertyDefinition : defs.getPropertyDefinitions()) {
							propertyDefinitions.add(propertyDefinition);
						}
					}
				}
			}
		}
		return propertyDefinitions.toArray(new PropertyDefinition[propertyDefinitions.size()]);
	}

	public OSTypedPropertyDefinitions[] getTypedMachineDescriptorPropertyDefinitions()
	{
		// Returns the typed entries themselves, not their definitions. With the same three
		// entries, only the X entry comes back.
		List<OSTypedPropertyDefinitions> typedDefs = new ArrayList<OSTypedPropertyDefinitions>();

		if ( machineDescriptorPropertyDefinitions != null) {
			for ( OSTypedPropertyDefinitions defs : machineDescriptorPropertyDefinitions) {
				if ( defs.getOsType() != null) {
					typedDefs.add(defs);
				}
			}
		}
		return typedDefs.toArray(new OSTypedPropertyDefinitions[typedDefs.size()]);
	}

	public PropertyDefinition[] getTypedMachineDescriptorPropertyDefinitions(OSType osType) {
		// Null is rejected explicitly, with its own message, because the match below calls equals
		// on osType.
		if (osType == null) {
			throw new NullPointerException("OS type is null");
		}

		List<PropertyDefinition> propertyDefinitions = new ArrayList<PropertyDefinition>();

		if ( machineDescriptorPropertyDefinitions != null) {
			for (OSTypedPropertyDefinitions defs : machineDescriptorPropertyDefinitions) {
				// Calling equals on the argument means null-typed entries never match. Definitions
				// from every entry of the requested type are concatenated in array order, so
				// entries (X,[b]) and (X,[d]) give [b, d] for X.
				if ( osType.equals(defs.getOsType()) && defs.getPropertyDefinitions() != null) {
					for ( PropertyDefinition propertyDefinition : defs.getPropertyDefinitions()) {
						propertyDefinitions.add(propertyDefinition);
					}
				}
			}
		}
		return propertyDefinitions.toArray(new PropertyDefinition[propertyDefinitions.size()]);
	}

	//-------------------------------------------------------------
	// Override of toString()
	//-------------------------------------------------------------

	/**
	 * Override of toString()
	 */
	@Override
	public String toString() {
		final String TAB = "    ";
		
		String retValue = "";
		
		// Fields are joined with four-space separators. Both definition arrays pass through
		// ArrayUtils.arrayFriendlyToString because plain concatenation would print only an array's
		// type and hash code.
		retValue = "ComputeCenterType ( "
			+ super.toString() + TAB
			+ "connectorImplClassName = " + this.connectorImplClassName + TAB
			+ "machineCreateDisabled = " + this.machineCreateDisabled + TAB
			+ "machineTerminateDisabled = " + this.machineTerminateDisabled + TAB
			+ "machineRestartDisabled = " + this.machineRestartDisabled + TAB
			+ "machineImageSaveDisabled = " + this.machineImageSaveDisabled + TAB
			+ "propertyDefinitions = " + ArrayUtils.arrayFriendlyToString(propertyDefinitions) + TAB
			+ "machineDescriptorPropertyDefinitions = " + ArrayUtils.arrayFriendlyToString(machineDescriptorPropertyDefinitions) + TAB
			+ "description = " + this.description + TAB
			+ " )";
	
		return retValue;
	}
	
	//-------------------------------------------------------------
	// End Override of toString()
	//-------------------------------------------------------------
	
	
	
}
