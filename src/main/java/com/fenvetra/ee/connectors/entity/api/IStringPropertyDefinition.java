/*
 * String property definition adding a list of allowed values, a default value and a maximum
 * length.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IStringPropertyDefinition extends
		IPropertyDefinition {

	public abstract String[] getAllowedValues();

	public abstract void setAllowedValues(String[] paramArrayOfString);

	public abstract String getDefaultValue();

	public abstract void setDefaultValue(String paramString);

	public abstract int getMaxLength();

	public abstract void setMaxLength(int paramInt);
}
