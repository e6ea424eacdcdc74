/*
 * Pairs an OS type string with one property definition; unlike most contracts here it does not
 * extend IConnectorEntity.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IOSTypedPropertyDefinition {

	public abstract String getOsType();

	public abstract void setOsType(String paramString);

	public abstract IPropertyDefinition getPropertyDefinition();

	public abstract void setPropertyDefinition(
			IPropertyDefinition paramIPropertyDefinition);
}
