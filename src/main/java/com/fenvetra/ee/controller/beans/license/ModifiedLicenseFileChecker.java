/*
 * Re-reads the license file only when its modification time differs from the last recorded one,
 * then applies it by renewing account validators and copying derived license info onto the
 * account. readLicenseFile is synchronized and runs the work in the system security context, so
 * overlapping calls run one after another. The only shared state is previousLastModified. It
 * advances when the file is read but has a rejected status, or when renewal and copying finish. It
 * stays put on a failed read or a caught exception, so the next call tries again.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.auth.SecurityContextHelper;
import com.appdynamics.licensing.file.LicenseFileReader;
import com.appdynamics.licensing.file.LicenseInfo;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.padlocksoftware.license.LicenseStatus;

/**
 * ModifiedLicenseFileChecker class is used to read the license file if it has been changed
 */
public class ModifiedLicenseFileChecker {

    private static final Logger logger = Logger.getLogger(ModifiedLicenseFileChecker.class.getName());

    private final SecurityContextHelper securityContextHelper;

    private final File licenseFile;
    private final LicenseFileReader licenseFileReader;
    private final LicenseValidator licenseValidator;
    private final LicenseFileAccountSyncService licenseFileAccountSyncService;

    /**
     * Modification time of the last file state that was handled; 0 until then, and volatile so a
     * write from one thread is seen by the others.
     */
    private volatile long previousLastModified = 0;

    @Inject
    public ModifiedLicenseFileChecker(SecurityContextHelper securityContextHelper,
                                      @Named("licenseFile") File licenseFile,
                                      LicenseFileReader licenseFileReader,
                                      LicenseValidator licenseValidator,
                                      LicenseFileAccountSyncService licenseFileAccountSyncService) {

        // Fails at construction with NullPointerException rather than on the first check.
        Preconditions.checkNotNull(licenseFile, "License file is null");

        this.securityContextHelper = securityContextHelper;
        this.licenseFile = licenseFile;
        this.licenseFileReader = licenseFileReader;
        this.licenseValidator = licenseValidator;
        this.licenseFileAccountSyncService = licenseFileAccountSyncService;

    }

    @VisibleForTesting
    void setPreviousLastModified(long newPreviousLastModified) {
        previousLastModified = newPreviousLastModified;
    }

    /**
     * synchronized stops two checks from reading the file and updating previousLastModified at
     * once; the lambda returns null only to fit a value-returning callback.
     */
    public synchronized void readLicenseFile() {
        securityContextHelper.runAsSystem(() -> {
            readLicenseFileInternal();
            return null;
        });
    }

    private void readLicenseFileInternal() {

        long lastModified = licenseFile.lastModified();

        logger.log(Level.FINE, "LastModified: {0}, PreviousLastModified: {1}",
                new Object[]{lastModified, previousLastModified});

        // This is an equality test, so a file replaced by an older copy still triggers a reread; a
        // missing file gives lastModified 0, which equals the initial value, so nothing is read
        // until the file exists.
        if (previousLastModified == lastModified) {
            logger.log(Level.FINE, "License file hasn't been changed");
            return;
        }

        Optional<LicenseInfo> licenseInfoOptional = licenseFileReader.readLicense();

        // Both the reader's success flag and a present Optional are required before going on.
        if (!licenseFileReader.isReadLicenseSuccessfully() || !licenseInfoOptional.isPresent()) {
            logger.info("License file was not read successfully");
            // don't update the lastModified time so the file is read again on the next check
            return;
        }

        // Prior and Expired are accepted alongside Valid, so an expired license is still applied;
        // any other status records the timestamp so the same bad file is not re-read until it
        // changes again.
        LicenseStatus status = licenseFileReader.validate(System.currentTimeMillis()).getLicenseStatus();
        if (LicenseStatus.Valid != status &&
                LicenseStatus.Prior != status &&
                LicenseStatus.Expired != status) {

            logger.info("License file is not valid");
            previousLastModified = lastModified;
            return;
        }

        try {
            licenseValidator.renewAccountValidators();
            Optional<LicenseInfo> licenseInfoOpt = licenseFileReader.getDerivedLicenseInfo();
            if (licenseInfoOpt.isPresent()) {
                licenseFileAccountSyncService.copyLicenseFilePropertiesToAccountIfNecessary(licenseInfoOpt.get());
            }

            // Update after the validators are renewed and the account information is updated
            // So we will retry if there is an error up above
            previousLastModified = lastModified;

        } catch (IllegalStateException e) {

            // previousLastModified is still 0 here only when no earlier read has finished, so
            // startup failures log at a lower level.
            if (previousLastModified == 0) {
                // Log it as info during the first read
                logger.info(e.getMessage());
            } else {
                logger.warning(e.getMessage());
            }

        } catch (ServerException e) {

            // Don't fail here; the file is read and copied again on the next check

            if (previousLastModified == 0) {
                // The full exception goes to FINE during startup and to SEVERE afterwards; either
                // way the timestamp is not advanced.
                logger.log(Level.FINE, "Could not copy the license information", e);
                logger.info("Controller still starting up will try to read and copy license file again");
            } else {
                logger.log(Level.SEVERE, "Could not copy the license information.", e);
            }
        }
    }
}
