/*
 * Carries one crash group of a mobile app as a JSON data object: the app's name, platform and
 * version, where and when the crash was seen, its status, and the exception, symbol, file and line
 * that identify it. Jackson reads and writes the public fields directly. Each with-method sets one
 * field and returns the same instance, so a caller can build the whole object in one chained
 * expression. The media-type constants name the versioned JSON forms in which this object is
 * exchanged.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * On read, unknown JSON properties are skipped instead of causing a failure, so payloads with
 * extra fields still map. On write, any field left null is omitted from the JSON rather than
 * written as null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EUMCrashGroup {
    /**
     * Each constant builds on the one before it: MEDIA_TYPE, then "+json", then a ";v=" parameter.
     * The latest one therefore reads application/vnd.appd.eum.crash.group+json;v=2.3. Raising the
     * latest version means changing only its suffix, while the 2.0 to 2.2 strings stay fixed.
     */
    public static final String MEDIA_TYPE = "application/vnd.appd.eum.crash.group";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON + ";v=2.3";
    public static final String MEDIA_TYPE_JSON_VERSION_2_2 = MEDIA_TYPE_JSON + ";v=2.2";
    public static final String MEDIA_TYPE_JSON_VERSION_2_1 = MEDIA_TYPE_JSON + ";v=2.1";
    public static final String MEDIA_TYPE_JSON_VERSION_2_0 = MEDIA_TYPE_JSON + ";v=2.0";
    public String mobileAppName;
    public String mobileAppPlatform;
    public String mobileAppVersion;
    public String crashGroupLocation;
    /**
     * The type is a boxed Long rather than a long, so an unset timestamp stays null. Under the
     * NON_NULL rule it is then left out of the JSON instead of being written as 0.
     */
    public Long firstSeenTimestamp;
    public Long lastSeenTimestamp;
    /**
     * withCrashGroupIds stores the caller's list itself, not a copy, so later changes to that list
     * show through this object.
     */
    public List<String> crashGroupIds;
    public String status;
    public String name;
    public String exceptionName;
    public String symbolName;
    public String fileName;
    public Integer lineNumber;
    public String runtime;

    public EUMCrashGroup() {
    }

    /**
     * Every with-method follows this pattern: it assigns one field and returns this. None
     * validates its argument, so passing null simply clears the field.
     */
    public EUMCrashGroup withMobileAppName(String mobileAppName) {
        this.mobileAppName = mobileAppName;
        return this;
    }

    public EUMCrashGroup withMobileAppPlatform(String mobileAppPlatform) {
        this.mobileAppPlatform = mobileAppPlatform;
        return this;
    }

    public EUMCrashGroup withMobileAppVersion(String mobileAppVersion) {
        this.mobileAppVersion = mobileAppVersion;
        return this;
    }

    public EUMCrashGroup withCrashGroupLocation(String crashGroupLocation) {
        this.crashGroupLocation = crashGroupLocation;
        return this;
    }

    public EUMCrashGroup withFirstSeenTimestamp(Long firstSeenTimestamp) {
        this.firstSeenTimestamp = firstSeenTimestamp;
        return this;
    }

    public EUMCrashGroup withLastSeenTimestamp(Long lastSeenTimestamp) {
        this.lastSeenTimestamp = lastSeenTimestamp;
        return this;
    }

    public EUMCrashGroup withStatus(String status) {
        this.status = status;
        return this;
    }

    public EUMCrashGroup withCrashGroupIds(List<String> crashGroupIds) {
        this.crashGroupIds = crashGroupIds;
        return this;
    }

    public EUMCrashGroup withName(String name) {
        this.name = name;
        return this;
    }

    public EUMCrashGroup withExceptionName(String exceptionName) {
        this.exceptionName = exceptionName;
        return this;
    }

    public EUMCrashGroup withSymbolName(String symbolName) {
        this.symbolName = symbolName;
        return this;
    }

    public EUMCrashGroup withFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public EUMCrashGroup withLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
        return this;
    }

    public EUMCrashGroup withRuntime(String runtime) {
        this.runtime = runtime;
        return this;
    }

    /**
     * Every value, including the timestamps and lineNumber, is wrapped in single quotes, and a
     * null value prints as 'null'.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EUMCrashGroup{");
        sb.append("mobileAppName='").append(mobileAppName).append('\'');
        sb.append(", crashGroupIds=").append(crashGroupIds);
        sb.append(", mobileAppPlatform='").append(mobileAppPlatform).append('\'');
        sb.append(", mobileAppVersion='").append(mobileAppVersion).append('\'');
        sb.append(", runtime='").append(runtime).append('\'');
        sb.append(", crashGroupLocation='").append(crashGroupLocation).append('\'');
        sb.append(", firstSeenTimestamp='").append(firstSeenTimestamp).append('\'');
        sb.append(", lastSeenTimestamp='").append(lastSeenTimestamp).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", exceptionName='").append(exceptionName).append('\'');
        sb.append(", symbolName='").append(symbolName).append('\'');
        sb.append(", fileName='").append(fileName).append('\'');
        sb.append(", lineNumber='").append(lineNumber).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
