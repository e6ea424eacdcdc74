/*
 * Holds the metadata of one NDK symbol file in public fields that Jackson binds directly, skipping
 * unknown JSON properties on read. Each with-method sets one field and returns this so calls
 * chain; withUploadTime stores the time as formatted text rather than as a Date. The three
 * constants derive a vendor media type, its +json form and a v=2.0 form from one base string.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMNDKSymbolMappingFile {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.symbol.ndksym";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
            MEDIA_TYPE_JSON + ";v=2.0";
    public String uploadTime;
    public String GUID;
    public String abi;
    public String objName;
    /**
     * Private and without a getter, so default Jackson visibility keeps it out of JSON; no time
     * zone is set, so the text follows the JVM default zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    
    public EUMNDKSymbolMappingFile withUploadTime(Date value) {
        // getTime gives epoch milliseconds, which DateFormat.format accepts as a Number; a null
        // Date throws NullPointerException here.
        uploadTime = dateFormat.format(value.getTime());
        return this;
    }
    
    public EUMNDKSymbolMappingFile withUID(String value) {
        GUID = value;
        return this;
    }

    public EUMNDKSymbolMappingFile withABI(String value) {
        abi = value;
        return this;
    }

    public EUMNDKSymbolMappingFile withObjName(String value) {
        objName = value;
        return this;
    }

    @Override
    public String toString() {
        return "EUMNDKSymbolMappingFile{" +
                "uploadTime='" + uploadTime + '\'' +
                ", GUID='" + GUID + '\'' +
                ", abi='" + abi + '\'' +
                ", objName='" + objName + '\'' +
                ", dateFormat=" + dateFormat +
                '}';
    }
}
