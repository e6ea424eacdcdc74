/*
 * Contract for a machine: a numeric id, a name, an IP address, a descriptor of property values,
 * its image, the compute center it belongs to and its current MachineState, each with a paired
 * getter and setter.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IMachine extends IConnectorEntity {

	public abstract long getId();

	public abstract void setId(long paramLong);

	public abstract String getName();

	public abstract void setName(String paramString);

	public abstract String getIpAddress();

	public abstract void setIpAddress(String paramString);

	public abstract IMachineDescriptor getMachineDescriptor();

	public abstract void setMachineDescriptor(
			IMachineDescriptor paramIMachineDescriptor);

	public abstract IImage getImage();

	public abstract void setImage(IImage paramIImage);

	public abstract IComputeCenter getComputeCenter();

	public abstract void setComputeCenter(IComputeCenter paramIComputeCenter);

	public abstract MachineState getState();

	public abstract void setState(MachineState paramState);
}
