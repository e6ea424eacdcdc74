/*
 * Base contract for a property definition: its PropertyType, name, description and whether a value
 * for it is required.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IPropertyDefinition extends IConnectorEntity {

	public abstract PropertyType getType();

	public abstract void setType(PropertyType propertyType);

	public abstract String getName();

	public abstract void setName(String paramString);

	public abstract String getDescription();

	public abstract void setDescription(String paramString);

	public abstract boolean isRequired();

	public abstract void setRequired(boolean paramBoolean);
}
