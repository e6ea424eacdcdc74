/*
 * Contract holding a machine descriptor as an array of property values.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IMachineDescriptor extends IConnectorEntity {

	public abstract IProperty[] getProperties();

	public abstract void setProperties(IProperty[] paramArrayOfIProperty);
}
