/*
 * Holds media type strings as constants for use in JAX-RS annotations. The vendor types are built
 * from one shared prefix, a json, xml or protobuf suffix, and an optional version parameter.
 */
package com.fenvetra.ee.controller.servlet.rest;

/**
 * The media types that are unique to CONTROLLER - REST.
 * <ul>
 * <li>APPD_JSON</li>
 * <li>APPD_PROTOBUF</li>
 * </ul>
 *
 */
public final class MediaTypeExt {
    public static final String APPLICATION_X_PROTOBUF = "application/x-protobuf";


    private static final String APPLICATION = "application";

    private static final String CNTRL = "vnd.appd.cntrl+";
    private static final String APPD = APPLICATION + "/" + CNTRL;
    private static final String JSON = "json";
    private static final String XML = "xml";
    private static final String PROTOBUF = "protobuf";
    /**
     * For example, APPD_JSON is application/vnd.appd.cntrl+json.
     */
    public static final String APPD_JSON = APPD + JSON;
    public static final String APPD_XML = APPD + XML;
    public static final String APPD_PROTOBUF = APPD + PROTOBUF;

    private static final String V1 = ";v=1";
    /**
     * Adding V1 gives, for example, application/vnd.appd.cntrl+json;v=1.
     */
    public static final String APPD_JSON_V1 = APPD_JSON + V1;
    public static final String APPD_XML_V1 = APPD_XML + V1;
    public static final String APPD_PROTOBUF_V1 = APPD_PROTOBUF + V1;
}
