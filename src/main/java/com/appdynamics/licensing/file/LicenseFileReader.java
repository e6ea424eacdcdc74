package com.appdynamics.licensing.file;

import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.appdynamics.platform.services.license.dto.LicenseModel;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import net.padlocksoftware.license.LicenseStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the licence file, a properties file, and checks it. The library that verifies a licence's
 * signature is not available, so no signature can be verified and every licence is answered
 * {@link LicenseStatus#Invalid}.
 */
@Singleton
public class LicenseFileReader {

    private static final Logger logger = Logger.getLogger(LicenseFileReader.class.getName());

    private static final String MODULE_PREFIX = "module.";
    private static final String UNITS_SUFFIX = ".units";

    private final File licenseFile;

    private volatile Optional<LicenseInfo> licenseInfo = Optional.absent();
    private volatile boolean readLicenseSuccessfully;
    private volatile boolean fileReadAttempted;

    @Inject
    public LicenseFileReader(@Named("licenseFile") File licenseFile) {
        this.licenseFile = licenseFile;
    }

    /**
     * Reads the licence file again and returns its properties, or absent when it cannot be read.
     */
    public synchronized Optional<LicenseInfo> readLicense() {
        fileReadAttempted = licenseFile != null && licenseFile.exists();
        readLicenseSuccessfully = false;
        licenseInfo = Optional.absent();
        if (!fileReadAttempted) {
            logger.info("No license file found");
            return licenseInfo;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(licenseFile)) {
            properties.load(in);
            licenseInfo = Optional.of(toLicenseInfo(properties));
            readLicenseSuccessfully = true;
        } catch (IOException | IllegalArgumentException e) {
            logger.log(Level.WARNING, "Could not read the license file " + licenseFile, e);
        }
        return licenseInfo;
    }

    private static LicenseInfo toLicenseInfo(Properties properties) {
        LicenseInfo info = new LicenseInfo();
        info.setEmail(properties.getProperty("email"));
        info.setFirstName(properties.getProperty("first-name"));
        info.setLastName(properties.getProperty("last-name"));
        info.setCompanyName(properties.getProperty("company-name"));
        info.setNumOfDBAgentLicenses(Integer.parseInt(properties.getProperty("db-agent-units", "0").trim()));
        info.setEumAccountName(properties.getProperty("eum-account-name"));
        info.setEumCloudLicenseKey(properties.getProperty("eum-license-key"));
        info.setEumEventServiceKey(properties.getProperty("eum-event-service-key"));
        String edition = properties.getProperty("edition");
        if (edition != null) {
            info.setEdition(AccountEdition.valueOf(edition.trim()));
        }
        String expiration = properties.getProperty("expiration-date");
        Long expirationDate = expiration == null ? null : Long.valueOf(expiration.trim());
        if (expirationDate != null) {
            info.setExpirationDate(new Date(expirationDate));
        }
        for (LicenseModuleType type : LicenseModuleType.values()) {
            String units = properties.getProperty(MODULE_PREFIX + type.name() + UNITS_SUFFIX);
            if (units != null) {
                info.putLicenseModule(type, new AccountLicenseModule(type.name(), LicenseEdition.PRO, LicenseModel.FIXED,
                        Integer.parseInt(units.trim()), null, expirationDate, null));
            }
        }
        return info;
    }

    public boolean isReadLicenseSuccessfully() {
        return readLicenseSuccessfully;
    }

    public Optional<LicenseInfo> getLicenseInfo() {
        return licenseInfo;
    }

    /**
     * The licence information that accounts take over from the file.
     */
    public Optional<LicenseInfo> getDerivedLicenseInfo() {
        return licenseInfo;
    }

    /**
     * True when a licence file is there but could not be read; accounts are then downgraded.
     */
    public boolean doLicenseValidationCheck() {
        return fileReadAttempted && !readLicenseSuccessfully;
    }

    /**
     * True when no licence has been read, so there is nothing to check.
     */
    public boolean isLicenseFileValidatorNull() {
        return !readLicenseSuccessfully;
    }

    /**
     * The signature of the licence cannot be verified without the licence library, so the licence
     * is always refused.
     */
    public LicenseValidationStatus validate(long currentTime) {
        return new LicenseValidationStatus(LicenseStatus.Invalid, 0L);
    }
}
