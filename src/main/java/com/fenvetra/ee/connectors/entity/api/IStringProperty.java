/*
 * String-valued property, read and set through getValue and setValue.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IStringProperty extends IProperty {

	public abstract String getValue();

	public abstract void setValue(String paramString);
}
