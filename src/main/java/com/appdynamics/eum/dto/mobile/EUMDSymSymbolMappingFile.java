/*
 * Describes one uploaded dSYM mapping file by its identifier and its upload time, which is turned
 * into text when it is set, so both values serialize as plain strings.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMDSymSymbolMappingFile {
    public static final String MEDIA_TYPE = "application/vnd.appd.eum.symbol.dsym";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON + ";v=2.0";

    public String uploadTime;
    public String UUID;

    /**
     * The field is private and has no getter, so Jackson's default detection leaves it out of the
     * JSON. Each instance owns its own formatter, which uses the JVM's default time zone and
     * locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    /**
     * The Date is passed as its millisecond value, which DateFormat.format accepts as a Number. A
     * null date throws NullPointerException.
     */
    public EUMDSymSymbolMappingFile withUploadTime(Date d) {
        this.uploadTime = dateFormat.format(d.getTime());

        return this;
    }

    public EUMDSymSymbolMappingFile withUID(String id) {
        this.UUID = id;

        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EUMDSymSymbolMappingFile{");
        sb.append("uploadTime=").append(uploadTime);
        sb.append(", UUID=").append(UUID);
        sb.append('}');
        return sb.toString();
    }
}
