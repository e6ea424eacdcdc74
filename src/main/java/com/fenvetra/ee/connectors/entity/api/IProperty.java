/*
 * Base contract for a property value, linked to the definition it follows.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IProperty extends IConnectorEntity {

	public abstract IPropertyDefinition getDefinition();

	public abstract void setDefinition(IPropertyDefinition paramIPropertyDefinition);
}
