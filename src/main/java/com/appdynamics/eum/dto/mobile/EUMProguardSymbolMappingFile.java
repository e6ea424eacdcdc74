/*
 * Holds the metadata of one ProGuard mapping file (package name, version, upload time, GUID) in
 * public fields bound by Jackson. With-methods each set one field and return this for chaining;
 * withUploadTime renders the Date through a per-instance formatter before storing it.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMProguardSymbolMappingFile {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.symbol.proguard";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
    	    MEDIA_TYPE_JSON + ";v=2.0";
    public String packageName;
    public String version;
    public String uploadTime;
    public String GUID;
    /**
     * Private with no getter, so default Jackson visibility keeps it out of JSON, and toString
     * omits it; text is in the JVM default time zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    
    public EUMProguardSymbolMappingFile withUploadTime(Date value) {
        // Passes epoch milliseconds, which DateFormat.format accepts as a Number; a null Date
        // fails with NullPointerException.
        uploadTime = dateFormat.format(value.getTime());
        return this;
    }
    
    public EUMProguardSymbolMappingFile withUID(String value) {
        GUID = value;
        return this;
    }

    public EUMProguardSymbolMappingFile withPackageName(String value) {
        packageName = value;
        return this;
    }
    
    public EUMProguardSymbolMappingFile withVersion(String value) {
        version = value;
        return this;
    }

    @Override
    public String toString() {
        // Values are printed without quotes, so a null field reads as null rather than 'null'.
        return "EUMProguardSymbolMappingFile{" +
                "uploadTime=" + uploadTime +
                ", GUID=" + GUID +
                ", packageName=" + packageName +
                ", version=" + version +
                '}';
    }
}
