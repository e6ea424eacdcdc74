package com.appdynamics.eum.eventgrouper.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * A mobile crash report as the EUM service returns it. Fields are public and read directly.
 */
public class EUMMobileCrashDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    public String crashReportText;
    public String crashReportTextWithEverything;
    public String appName;
    public String appVersion;
    public String description;
    public String symbol;
    public String exceptionName;
    public String file;
    public Integer lineNumber;
    public String crashType;
    public Long clientTime;
    public String crashGroupId;
    public String geoRegion;
    public Boolean symbolicatedDeobfuscated;
    public Long usedAppMemory;
    public Long totalDeviceMemory;
    public String platform;
    public Boolean missingBuildId;
    public StackTrace[] stackTraces;
    public Breadcrumb[] breadcrumbs;
    public Map<String, String> userDataString;
    public Map<String, Long> userDataLong;
    public Map<String, Long> userDataDate;
    public Map<String, Boolean> userDataBoolean;
    public Map<String, Double> userDataDouble;

    /**
     * The stack of one thread; isImportant marks the crashed thread.
     */
    public static class StackTrace implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;
        public boolean isImportant;
        public StackFrame[] stackFrames;
    }

    public static class StackFrame implements Serializable {

        private static final long serialVersionUID = 1L;

        public String fileName;
        public boolean isImportant;
        public Integer lineNumber;
        public String packageName;
        public String stackPointer;
        public String symbolName;
    }

    /**
     * An event the app recorded before crashing, with its time in epoch millis.
     */
    public static class Breadcrumb implements Serializable {

        private static final long serialVersionUID = 1L;

        public String text;
        public Long timestamp;
    }
}
