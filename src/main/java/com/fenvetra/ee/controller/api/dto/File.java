/*
 * Records a file by name, together with the time of its last successful upload and a flag for
 * whether an upload is still pending.
 */
package com.fenvetra.ee.controller.api.dto;

public class File extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String fileName;
    /**
     * Stays 0 until set, since a primitive long defaults to zero.
     */
    private long lastSuccessfulUploadTime;
    private boolean uploadPending;

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public long getLastSuccessfulUploadTime()
    {
        return lastSuccessfulUploadTime;
    }

    public void setLastSuccessfulUploadTime(long lastSuccessfulUploadTime)
    {
        this.lastSuccessfulUploadTime = lastSuccessfulUploadTime;
    }

    public boolean isUploadPending()
    {
        return uploadPending;
    }

    public void setUploadPending(boolean uploadPending)
    {
        this.uploadPending = uploadPending;
    }
}
