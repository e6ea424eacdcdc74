/*
 * Holds one transaction snapshot entry for XStream output as the element trace. tid is written as
 * an XML attribute, while available and displayurl are written as child elements.
 */
package com.fenvetra.ee.controller.servlet.rest.common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Stores data about an App Agent Transaction Snapshot
 */
@XStreamAlias("trace")
public class Trace {
    /**
     * This stays false until setAvailable is called.
     */
    private boolean available;
    private String displayurl;
    @XStreamAsAttribute
    private String tid;
    
    public boolean isAvailable() {
        return available;
    }
    public void setAvailable(boolean available) {
        this.available = available;
    }
       
    public String getDisplayurl() {
        return displayurl;
    }
    public void setDisplayurl(String displayurl) {
        this.displayurl = displayurl;
    }
    public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}    
}
