/*
 * Carries the settings for an activity that creates machines: how many, from which image and
 * compute center, with what machine descriptor and timeout. Getters and setters hold the state,
 * equals compares all five fields and treats two null descriptors as equal, and toString prints
 * them on one line.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class CreateComponentMachinesActivityParameters extends ActivityParameters {
	private int numberOfMachines;
	private long imageId;
	private long computeCenterId;
	private MachineDescriptor machineDescriptor;
	private long timeOutMillis;

	public int getNumberOfMachines() {
		return numberOfMachines;
	}

	public void setNumberOfMachines(int numberOfMachines) {
		this.numberOfMachines = numberOfMachines;
	}

	public MachineDescriptor getMachineDescriptor() {
		return machineDescriptor;
	}

	public void setMachineDescriptor(MachineDescriptor machineDescriptor) {
		this.machineDescriptor = machineDescriptor;
	}

	public long getComputeCenterId() {
		return computeCenterId;
	}

	public void setComputeCenterId(long computeCenterId) {
		this.computeCenterId = computeCenterId;
	}

	public long getImageId() {
		return imageId;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	public long getTimeOutMillis() {
		return timeOutMillis;
	}

	public void setTimeOutMillis(long timeOutMillis) {
		this.timeOutMillis = timeOutMillis;
	}

	@Override
	public boolean equals(Object object) 
	{
		if(object == this) {
			return true;
		}
		
		// instanceof also accepts subclasses and rejects null, so a null argument falls through to
		// the final false.
		if( object instanceof CreateComponentMachinesActivityParameters )
    	{
			CreateComponentMachinesActivityParameters obj = (CreateComponentMachinesActivityParameters)object;
			// The descriptor's null checks come first so equals is never called on null; a null on
			// only one side makes the objects unequal.
			if(getMachineDescriptor() == null && obj.getMachineDescriptor() != null) {
				return false;
			} else if(getMachineDescriptor() != null && obj.getMachineDescriptor() == null) {
				return false;
			} else if(getMachineDescriptor() != null && obj.getMachineDescriptor() != null) {
				if(!(getMachineDescriptor().equals(obj.getMachineDescriptor()))) {
					return false;
				}
			} else if(!(getMachineDescriptor() == null && obj.getMachineDescriptor() == null)) {
				return false;
			}
			// Primitive fields compare with ==; for example 3 machines against 3 with equal ids
			// and timeouts gives true, while timeouts of 5000 and 6000 give false.
			return getNumberOfMachines() == obj.getNumberOfMachines()
			&& getComputeCenterId() == obj.getComputeCenterId()
			&& getImageId() == obj.getImageId()
			&& getTimeOutMillis() == obj.getTimeOutMillis();
    	}
		
		return false;
	}

	@Override
	public String toString() {
		// Four spaces separate the fields, and a null descriptor prints as "null" through string
		// concatenation.
		final String TAB = "    ";

		return "CreateComponentMachinesActivityParameters ( "
				+ "compute center id = " + this.getComputeCenterId()
				+ TAB
				+ "image id = " + this.getImageId()
				+ TAB
				+ "machine descriptor = " + this.getMachineDescriptor()
				+ TAB
				+ "num of machines = " + this.getNumberOfMachines()
				+ TAB
				+ "timeout = " + this.getTimeOutMillis()
				+ " )"; 
	}
}
