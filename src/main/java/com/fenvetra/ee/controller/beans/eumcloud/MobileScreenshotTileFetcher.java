/*
 * Fetches one mobile screenshot tile image by its hash from the EUM service, using the stored
 * credentials and the application key from regAppInfo.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.rest.client.exception.NotFoundException;

import java.util.logging.Logger;

public class MobileScreenshotTileFetcher
{
    private static final Logger logger = Logger.getLogger(MobileCrashDetailsFetcher.class.getName());

    private final EUMClient eumClient;
    private final Credentials credentials;
    private final RegisteredApplicationInfo regAppInfo;

    public MobileScreenshotTileFetcher(EUMClient eumClient, Credentials credentials, RegisteredApplicationInfo regAppInfo)
    {
        this.eumClient = eumClient;
        this.credentials = credentials;
        this.regAppInfo = regAppInfo;
    }

    public byte[] fetchMobileScreenshotTileByHash(long applicationId, String imageHash) throws Exception
    {
        // Returns the raw image bytes, or null in two cases: the tile is not found, which is
        // logged as a warning, or any other Throwable occurs, which is dropped without logging.
        // Callers must check for null rather than rely on an exception.
        byte[] image = null;

        try {
            image = eumClient.fetchMobileScreenshotTileByHash(credentials, regAppInfo.getApplicationKey(), imageHash);
        }
        catch (NotFoundException ex) {
            logger.warning("tile image not found for app" + applicationId + "for tile hash of" + imageHash);
        }
        catch (Throwable ex) {
            //preventing anything from bubbling up further
        }

        return image;
    }
}
