/*
 * Property definition whose default is a file, given as a name and raw bytes set together.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IFilePropertyDefinition extends IPropertyDefinition {

	public abstract String getDefaultFileName();

	public abstract byte[] getDefaultFileBytes();

	public abstract void setDefaultFile(String paramString,
			byte[] paramArrayOfByte);
}
