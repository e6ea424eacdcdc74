/*
 * Carries the full details of one mobile crash for JSON exchange: report texts, app identity, time
 * and region, the exception with its file, symbol and line, stack traces made of frames,
 * breadcrumbs, user data maps split by value type, and memory figures. The nested StackTrace,
 * StackFrame and Breadcrumb classes give the arrays their element shape. Each class, outer or
 * nested, is filled through with-methods that set one field and return the same instance for
 * chaining. The media-type constants name the JSON versions in use.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

/**
 * Unknown properties are skipped on read, and null fields are left out on write. These annotations
 * apply to this class only; the nested classes carry neither annotation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EUMMobileCrashDetails {
    /**
     * Versions 2.0 through 2.4 each have their own constant. MEDIA_TYPE_JSON_LATEST_VERSION ends
     * in ;v=2.5, as in application/vnd.appd.eum.mobile.crash.details+json;v=2.5.
     */
    public static final String MEDIA_TYPE = "application/vnd.appd.eum.mobile.crash.details";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_V2 = MEDIA_TYPE_JSON + ";v=2.0";
    public static final String MEDIA_TYPE_JSON_V2_1 = MEDIA_TYPE_JSON + ";v=2.1";
    public static final String MEDIA_TYPE_JSON_V2_2 = MEDIA_TYPE_JSON + ";v=2.2";
    public static final String MEDIA_TYPE_JSON_V2_3 = MEDIA_TYPE_JSON + ";v=2.3";
    public static final String MEDIA_TYPE_JSON_V2_4 = MEDIA_TYPE_JSON + ";v=2.4";
    public static final String MEDIA_TYPE_JSON_LATEST_VERSION = MEDIA_TYPE_JSON + ";v=2.5";
    @Deprecated
    public static final String MEDIA_TYPE_JSON_V3 = MEDIA_TYPE_JSON + ";v=3.0";


    /**
     * Two report texts are kept. withCrashReportTextWithEverything fills the second one from a
     * parameter named crashReportText, so the two setters share a parameter name but write
     * different fields.
     */
    public String crashReportText;
    public String crashReportTextWithEverything;
    public String crashId;
    public String appName;
    public String appVersion;
    /**
     * This field and the boxed fields below it can stay null when absent. Under the NON_NULL rule
     * they then disappear from the JSON instead of appearing as 0 or false.
     */
    public Long clientTime;
    public Boolean symbolicatedDeobfuscated;
    public String crashGroupId;
    public String geoRegion;

    /**
     * The setters store arrays as they are passed, without copying them.
     */
    public Breadcrumb[] breadcrumbs;

    public String description;
    public String exceptionName;
    public String file;
    public String symbol;
    public Integer lineNumber;
    public StackTrace[] stackTraces;

    /**
     * User data is split by value type so that each map has a precise value type. Dates travel as
     * Long values in their own map, which keeps them apart from the plain numbers in userDataLong.
     */
    public Map<String, String> userDataString;
    public Map<String, Long> userDataLong;
    public Map<String, Long> userDataDate;
    public Map<String, Double> userDataDouble;
    public Map<String, Boolean> userDataBoolean;

    public Long usedAppMemory;
    public Long totalDeviceMemory;

    public String crashType;

    /**
     * platform has no with-method, so it is set only by direct assignment or when JSON is read.
     */
    public String platform;

    public EUMMobileCrashDetails() {
    }

    public EUMMobileCrashDetails withCrashReportText(String crashReportText) {
        this.crashReportText = crashReportText;
        return this;
    }

    public EUMMobileCrashDetails withCrashReportTextWithEverything(String crashReportText) {
        this.crashReportTextWithEverything = crashReportText;
        return this;
    }

    public EUMMobileCrashDetails withDescription(String description) {
        this.description = description;
        return this;
    }

    public EUMMobileCrashDetails withExceptionName(String exceptionName) {
        this.exceptionName = exceptionName;
        return this;
    }

    public EUMMobileCrashDetails withSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }

    public EUMMobileCrashDetails withAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public EUMMobileCrashDetails withLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
        return this;
    }

    public EUMMobileCrashDetails withAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public EUMMobileCrashDetails withFile(String file) {
        this.file = file;
        return this;
    }

    public EUMMobileCrashDetails withStackTraces(StackTrace[] stackTraces) {
        this.stackTraces = stackTraces;
        return this;
    }

    public EUMMobileCrashDetails withBreadcrumbs(Breadcrumb[] breadcrumbs) {
        this.breadcrumbs = breadcrumbs;
        return this;
    }

    public EUMMobileCrashDetails withCrashId(String crashId) {
        this.crashId = crashId;
        return this;
    }

    public EUMMobileCrashDetails withClientTime(Long clientTime) {
        this.clientTime = clientTime;
        return this;
    }

    public EUMMobileCrashDetails withSymbolicatedDeobfuscated(Boolean symbolicatedDeobfuscated) {
        this.symbolicatedDeobfuscated = symbolicatedDeobfuscated;
        return this;
    }

    public EUMMobileCrashDetails withCrashGroupId(String crashGroupId) {
        this.crashGroupId = crashGroupId;
        return this;
    }

    public EUMMobileCrashDetails withGeoRegion(String geoRegion) {
        this.geoRegion = geoRegion;
        return this;
    }

    public EUMMobileCrashDetails withUserDataBoolean(Map<String, Boolean> userDataBoolean) {
        this.userDataBoolean = userDataBoolean;
        return this;
    }

    public EUMMobileCrashDetails withUserDataString(Map<String, String> userDataString) {
        this.userDataString = userDataString;
        return this;
    }

    public EUMMobileCrashDetails withUserDataLong(Map<String, Long> userDataLong) {
        this.userDataLong = userDataLong;
        return this;
    }

    public EUMMobileCrashDetails withUserDataDate(Map<String, Long> userDataDate) {
        this.userDataDate = userDataDate;
        return this;
    }

    public EUMMobileCrashDetails withUserDataDouble(Map<String, Double> userDataDouble) {
        this.userDataDouble = userDataDouble;
        return this;
    }

    public EUMMobileCrashDetails withUsedAppMemory(Long usedAppMemory) {
        this.usedAppMemory = usedAppMemory;
        return this;
    }

    public EUMMobileCrashDetails withTotalDeviceMemory(Long totalDeviceMemory) {
        this.totalDeviceMemory = totalDeviceMemory;
        return this;
    }

    public EUMMobileCrashDetails withCrashType(String crashType) {
        this.crashType = crashType;
        return this;
    }

    /**
     * A named stack trace with an importance flag and its frames. isImportant is a primitive
     * boolean, so it is always present and reads as false when the JSON omits it.
     */
    public static class StackTrace {
        public String name;
        public boolean isImportant;
        public StackFrame[] stackFrames;

        public StackTrace() {
        }

        public StackTrace withName(String name) {
            this.name = name;
            return this;
        }

        public StackTrace withIsImportant(boolean isImportant) {
            this.isImportant = isImportant;
            return this;
        }

        public StackTrace withStackFrames(StackFrame[] stackFrames) {
            this.stackFrames = stackFrames;
            return this;
        }
    }

    /**
     * One frame of a stack trace. lineNumber is boxed so that an unknown line stays null, while
     * isImportant defaults to false.
     */
    public static class StackFrame {
        public String symbolName;
        public String stackPointer;
        public String packageName;
        public String fileName;
        public Integer lineNumber;
        public boolean isImportant;

        public StackFrame() {
        }

        public StackFrame withSymbolName(String symbolName) {
            this.symbolName = symbolName;
            return this;
        }

        public StackFrame withStackPointer(String stackPointer) {
            this.stackPointer = stackPointer;
            return this;
        }

        public StackFrame withPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public StackFrame withFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public StackFrame withLineNumber(Integer lineNumber) {
            this.lineNumber = lineNumber;
            return this;
        }

        /**
         * This setter is named withImportant, unlike StackTrace's withIsImportant, although both
         * set a field called isImportant.
         */
        public StackFrame withImportant(boolean isImportant) {
            this.isImportant = isImportant;
            return this;
        }
    }

    /**
     * One breadcrumb entry: its text plus a boxed timestamp that stays null when unset.
     */
    public static class Breadcrumb {
        public Long timestamp;
        public String text;

        public Breadcrumb() {
        }

        public Breadcrumb withTimestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Breadcrumb withText(String text) {
            this.text = text;
            return this;
        }
    }

    /**
     * Prints only appName, appVersion, crashId and description. The report texts, traces,
     * breadcrumbs, user data and memory figures are left out, which keeps the output short.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EUMMobileCrashDetails{");
        sb.append("appName='").append(appName).append('\'');
        sb.append(", appVersion='").append(appVersion).append('\'');
        sb.append(", crashId='").append(crashId).append('\'');
        sb.append(", description='").append(description);
        sb.append('}');
        return sb.toString();
    }

}
