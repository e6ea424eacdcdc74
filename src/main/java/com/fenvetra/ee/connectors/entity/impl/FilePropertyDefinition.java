/*
 * Property definition carrying a default file as a name plus raw bytes; setDefaultFile sets both
 * at once, and the getters return them without copying.
 */
package com.fenvetra.ee.connectors.entity.impl;

import com.fenvetra.ee.connectors.entity.api.IFilePropertyDefinition;

public class FilePropertyDefinition extends APropertyDefinition implements IFilePropertyDefinition
{

	private String	fileName;
	private byte[]	fileBytes;

	@Override
	public String getDefaultFileName()
	{
		return fileName;
	}

	@Override
	public byte[] getDefaultFileBytes()
	{
		return fileBytes;
	}

	@Override
	public void setDefaultFile(String name, byte[] fileBytes)
	{
		fileName = name;
		this.fileBytes = fileBytes;
	}

}
