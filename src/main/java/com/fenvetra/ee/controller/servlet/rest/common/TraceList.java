package com.fenvetra.ee.controller.servlet.rest.common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A list of traces
 *
 */
@XStreamAlias("tracelist")
public class TraceList {
    /**
     * vendorid and version become attributes of <tracelist>.
     */
    @XStreamAsAttribute
    private String vendorid;
    @XStreamAsAttribute
    private String version;    
    /**
     * Implicit collection: each trace is written as its own <trace> element directly under
     * <tracelist>, with no wrapping element.
     */
    @XStreamImplicit(itemFieldName="trace")        
    private Collection<Trace> traces = new LinkedList<Trace>();

   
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
	 * Traces are only appended, and keep insertion order. The collection starts empty and is never
	 * null.
	 */
	public void addTrace(Trace trace) {
        traces.add(trace);
    }
}
