package com.fenvetra.ee.controller.api.constants;

/**
 * Constants for various product types, with a string identifying each product, or category of product.
 */
public final class ProductType {
    /**
     * Values are lower case and hyphenated, for example "message-middleware", and must be compared
     * exactly.
     */
    public static final String FAAS = "faas";
    public static final String APPSERVER = "appserver";
    public static final String WEBSERVER = "webserver";
    public static final String DATABASE = "database";
    public static final String CACHE = "cache";
    public static final String MESSAGE_MIDDLEWARE = "message-middleware";
    public static final String LOAD_BALANCER = "load-balancer";
    public static final String GATEWAY  = "gateway";
    public static final String HOST = "host";

    /**
     * Neither SAP nor IBM_MAINFRAME has a platform group in ProductPlatform.
     */
    public static final String SAP = "sap";
    public static final String IBM_MAINFRAME = "ibm-mainframe";

    // The default product type
    public static final String GENERIC = "generic";
}
