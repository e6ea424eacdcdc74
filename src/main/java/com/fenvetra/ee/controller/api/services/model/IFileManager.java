/*
 * File handling contract: issuing upload tokens, reading stored files from a position, and
 * installing uploaded key and trust stores identified by token.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IFileManager
{
    String getFileUploadToken() throws ServerException;

    byte[] read(long fileId, long position) throws ServerException;

    void uploadAzureKeyStore(String keyStorePass, String alias, String token) throws ServerException;

    void uploadAzureTrustStore(String token) throws ServerException;
}
