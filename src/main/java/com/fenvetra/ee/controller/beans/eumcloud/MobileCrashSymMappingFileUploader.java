/*
 * Uploads mobile symbol files to the EUM service: an iOS dSYM, an Android ProGuard mapping tied to
 * a package name and version code, or an Android NDK symbol file. Each method reads the whole file
 * into memory, wraps the bytes in an EUMCrashSymbolFile tagged with its platform, and sends it
 * with the stored credentials.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.eventgrouper.dto.EUMCrashSymbolFile;
import com.appdynamics.eum.rest.client.exception.ClientException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MobileCrashSymMappingFileUploader
{
    private EUMClient eumClient;
    private Credentials credentials;

    public MobileCrashSymMappingFileUploader(EUMClient eumClient, Credentials credentials) {
        this.eumClient = eumClient;
        this.credentials = credentials;
    }

    public void uploadDSymFile(File file) throws ServerException, IOException {
        EUMCrashSymbolFile symbolFile;
        // The stream is closed before the network call. A missing or unreadable file surfaces as
        // an IOException, and nothing is sent.
        try (FileInputStream input = new FileInputStream(file)) {
            symbolFile = new EUMCrashSymbolFile().withFileType("iOS").withSymbolFile(IOUtils.toByteArray(input));
        }
        try {
            eumClient.uploadDSymFile(credentials, symbolFile);
        }
        catch (ClientException cex) {
            // A ClientException from the service is rethrown as an InternalServerException with
            // the original as cause; IOExceptions from reading the file are not wrapped.
            throw new InternalServerException("The upload failed due to an unhandled exception", cex);
        }

    }

    public void uploadProguardFile(String androidPackageName, String versionCode, File file) throws ServerException, IOException {
        EUMCrashSymbolFile symbolFile;
        try (FileInputStream input = new FileInputStream(file)) {
            // The ProGuard and NDK uploads both tag the file Android; only the ProGuard call also
            // passes the package name and version code.
            symbolFile = new EUMCrashSymbolFile().withFileType("Android").withSymbolFile(IOUtils.toByteArray(input));
        }
        try {
            eumClient.uploadProguardMappingFile(credentials, androidPackageName, versionCode, symbolFile);
        }
        catch (ClientException cex) {
            throw new InternalServerException("The upload failed due to an unhandled exception", cex);
        }
    }

    public void uploadNdkSymFile(File file) throws ServerException, IOException {
        EUMCrashSymbolFile symbolFile;
        try (FileInputStream input = new FileInputStream(file)) {
            symbolFile = new EUMCrashSymbolFile().withFileType("Android").withSymbolFile(IOUtils.toByteArray(input));
        }
        try {
            eumClient.uploadNdkSymFile(credentials, symbolFile);
        }
        catch (ClientException cex) {
            throw new InternalServerException("The upload failed due to an unhandled exception", cex);
        }
    }
}
