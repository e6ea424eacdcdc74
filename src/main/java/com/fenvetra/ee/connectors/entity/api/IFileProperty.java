/*
 * Property holding a file as a name and raw bytes, both set together through setFile.
 */
package com.fenvetra.ee.connectors.entity.api;

public abstract interface IFileProperty extends IProperty {

	public abstract String getFileName();

	public abstract byte[] getFileBytes();

	public abstract void setFile(String paramString, byte[] paramArrayOfByte);
}
