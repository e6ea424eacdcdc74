package com.fenvetra.ee.rest;

import java.io.Serializable;

/**
 * A file the receiver of a request downloads from the controller: its name and the id under which
 * the controller stores it.
 */
public class DownloadableFile implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final long fileId;

    public DownloadableFile(String name, long fileId)
    {
        this.name = name;
        this.fileId = fileId;
    }

    public String getName()
    {
        return name;
    }

    public long getFileId()
    {
        return fileId;
    }
}
