package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IFileManager
{
    String getFileUploadToken() throws ServerException;
}
