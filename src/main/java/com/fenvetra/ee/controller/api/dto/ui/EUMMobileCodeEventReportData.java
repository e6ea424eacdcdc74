/*
 * Carries the details of one mobile code event for display: identity and grouping, app and
 * platform, timing, source location, memory readings, and arrays of breadcrumbs, stack traces and
 * user data pairs. It has no constructor or logic, so every field starts null and is filled one
 * setter at a time.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMMobileCodeEventReportData
{    
    private String eventReportText;
    private String eventId;
    private String appName;
    private String appVersion;
    /**
     * Boxed Long and Boolean fields let an absent value stay null, distinct from 0 or false.
     * Unboxing one of them at a caller while it is null throws NullPointerException.
     */
    private Long clientTime;
    private Boolean symbolicatedDeobfuscated;
    private String eventGroupId;
    private String geoRegion;
    /**
     * Arrays here are stored by reference, with no copy on set or get. Changes made through the
     * caller's array show up in this object.
     */
    private EUMEventBreadcrumb[] breadcrumbs;
    private String name;
    private String exceptionName;
    private String file;
    private String symbol;
    private Long lineNumber;
    private String eventType;
    private EUMMobileEventStackTrace[] stackTraces;
    private Boolean missingBuildId;
    private Long usedAppMemory;
    private Long totalDeviceMemory;
    private String platform;
    private NameValuePair[] userData;
    
    public String getEventReportText()
    {
        return eventReportText;
    }
    
    public void setEventReportText(String eventReportText)
    {
        this.eventReportText = eventReportText;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getExceptionName()
    {
        return exceptionName;
    }

    public void setExceptionName(String exceptionName)
    {
        this.exceptionName = exceptionName;
    }

    public String getFile()
    {
        return file;
    }

    public void setFile(String file)
    {
        this.file = file;
    }

    public String getSymbol()
    {
        return symbol;
    }

    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Long getLineNumber()
    {
        return lineNumber;
    }

    public void setLineNumber(Long lineNumber)
    {
        this.lineNumber = lineNumber;
    }

    public String getEventType()
    {
        return eventType;
    }

    public void setEventType(String eventType)
    {
        this.eventType = eventType;
    }

    /**
     * stackTraces may hold several EUMMobileEventStackTrace entries, kept in whatever order the
     * setter received them.
     */
    public EUMMobileEventStackTrace[] getStackTraces()
    {
        return stackTraces;
    }

    public void setStackTraces(EUMMobileEventStackTrace[] stackTraces)
    {
        this.stackTraces = stackTraces;
    }

    /**
     * Uses the get prefix because the type is the Boolean wrapper. java.beans introspection
     * accepts an is-prefixed reader only for primitive boolean.
     */
    public Boolean getMissingBuildId() {
        return missingBuildId;
    }

    public void setMissingBuildId(Boolean missingBuildId) {
        this.missingBuildId = missingBuildId;
    }

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	/**
	 * clientTime is kept as a raw Long, with no conversion or check made here.
	 */
	public Long getClientTime() {
		return clientTime;
	}

	public void setClientTime(Long clientTime) {
		this.clientTime = clientTime;
	}

	/**
	 * Returns null until set, so a test such as Boolean.TRUE.equals(...) avoids unboxing a missing
	 * value.
	 */
	public Boolean getSymbolicatedDeobfuscated() {
		return symbolicatedDeobfuscated;
	}

	public void setSymbolicatedDeobfuscated(Boolean symbolicatedDeobfuscated) {
		this.symbolicatedDeobfuscated = symbolicatedDeobfuscated;
	}

	/**
	 * @return the eventGroupId
	 */
	public String getEventGroupId() {
		return eventGroupId;
	}

	/**
	 * @param eventGroupId the eventGroupId to set
	 */
	public void setEventGroupId(String eventGroupId) {
		this.eventGroupId = eventGroupId;
	}

	/**
	 * @return the geoRegion
	 */
	public String getGeoRegion() {
		return geoRegion;
	}

	/**
	 * @param geoRegion the geoRegion to set
	 */
	public void setGeoRegion(String geoRegion) {
		this.geoRegion = geoRegion;
	}

	/**
	 * @return the breadcrumbs
	 */
	public EUMEventBreadcrumb[] getBreadcrumbs() {
		return breadcrumbs;
	}

	/**
	 * @param breadcrumbs the breadcrumbs to set
	 */
	public void setBreadcrumbs(EUMEventBreadcrumb[] breadcrumbs) {
		this.breadcrumbs = breadcrumbs;
	}

    /**
     * @return the userData
     */
    public NameValuePair[] getUserData() {
        // userData is a NameValuePair array, and duplicate or null entries are kept exactly as
        // set.
        return userData;
    }

    /**
     * @param userData the userData to set
     */
    public void setUserData(NameValuePair[] userData) {
        this.userData = userData;
    }

    /**
     * @param usedAppMemory the usedAppMemory to set
     */
    public void setUsedAppMemory(Long usedAppMemory) {
        this.usedAppMemory = usedAppMemory;
    }

    /**
     * @return the usedAppMemory
     */
    public Long getUsedAppMemory() {
        // The two memory readings are independent raw Longs. Nothing here relates usedAppMemory to
        // totalDeviceMemory or checks that one does not exceed the other.
        return usedAppMemory;
    }

    /**
     * @param totalDeviceMemory the totalDeviceMemory to set
     */
    public void setTotalDeviceMemory(Long totalDeviceMemory) {
        this.totalDeviceMemory = totalDeviceMemory;
    }

    /**
     * @return the totalDeviceMemory
     */
    public Long getTotalDeviceMemory() {
        return totalDeviceMemory;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getPlatform()
    {
        return platform;
    }
	
}
