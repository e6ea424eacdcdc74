/*
 * Describes the status of a server for XStream output under the element serverstatus. Fields
 * marked with XStreamAsAttribute, vendorid and version, become XML attributes, and the rest become
 * child elements named after their fields. It is a plain bean that computes nothing.
 */
package com.fenvetra.ee.controller.servlet.rest.common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("serverstatus")
public class ServerStatus {
    @XStreamAsAttribute
    private String vendorid;
    @XStreamAsAttribute
    private String version;
    /**
     * Like the int field below, this keeps its Java default until a setter is called: false here
     * and 0 for startupTimeInSeconds.
     */
    private boolean available;
    private String serverid;
    /**
     * This is written as a nested serverinfo element whose content comes from the ServerInfo type.
     */
    private ServerInfo serverinfo;
    private int startupTimeInSeconds;
    
    /**
	 * @return the vendorid
	 */
	public String getVendorid() {
		return vendorid;
	}
	/**
	 * @param vendorid the vendorid to set
	 */
	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}
	
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * @return the serverinfo
	 */
	public ServerInfo getServerinfo() {
		return serverinfo;
	}
	/**
	 * @param serverinfo the serverinfo to set
	 */
	public void setServerinfo(ServerInfo serverinfo) {
		this.serverinfo = serverinfo;
	}
	
	public boolean isAvailable() {
        return available;
    }
    
    public void setAvailable(boolean available) {
        this.available = available;
    }
    
    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }
    
    public void setStartupTimeInSeconds(int startupTimeInSeconds) {
        this.startupTimeInSeconds = startupTimeInSeconds;
    }
    
    public int getStartupTimeInSeconds() {
        return this.startupTimeInSeconds;
    }
}
