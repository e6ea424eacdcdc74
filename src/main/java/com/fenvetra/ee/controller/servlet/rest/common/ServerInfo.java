/*
 * Holds four strings with plain getters and setters. XStream writes the object as a serverinfo
 * element, with each field as a child element named after the field.
 */
package com.fenvetra.ee.controller.servlet.rest.common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Vendor, product and version details written inside ServerStatus as the serverinfo element.
 */
@XStreamAlias("serverinfo")
public class ServerInfo {
    /**
     * All four stay null until set, and XStream omits null fields from its output, so unset
     * details simply do not appear.
     */
    private String vendorname;
    private String productname;
    private String serverversion;
    private String implementationVersion;

    public String getVendorname() {
        return vendorname;
    }

    public void setVendorname(String vendorname) {
        this.vendorname = vendorname;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getServerversion() {
        return serverversion;
    }

    public void setServerversion(String serverversion) {
        this.serverversion = serverversion;
    }

    public String getImplementationVersion() {
        return implementationVersion;
    }

    public void setImplementationVersion(String implementationVersion) {
        this.implementationVersion = implementationVersion;
    }
}
