/*
 * Property carrying a file as a name plus its raw bytes, set together through setFile and read
 * back through the two getters.
 */
package com.fenvetra.ee.connectors.entity.impl;

import com.fenvetra.ee.connectors.entity.api.IFileProperty;

public class FileProperty extends AProperty implements IFileProperty
{

	private String	fileName;
	private byte[]	fileBytes;

	@Override
	public String getFileName()
	{
		return fileName;
	}

	@Override
	public byte[] getFileBytes()
	{
		return fileBytes;
	}

	@Override
	public void setFile(String name, byte[] fileBytes)
	{
		fileName = name;
		this.fileBytes = fileBytes;
	}

}
