/*
 * A mutable transfer object for one network interface: its name, MAC address, IPv4 and IPv6
 * addresses as plain text, and link speed. The addresses are neither parsed nor validated, and an
 * address that is not given stays null.
 */
package com.appdynamics.sim.common.rest.machines;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A network interface of a machine.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimNetworkInterfaceFullDto {

    private String name;
    private String macAddress;
    private String ipv4Address;
    private String ipv6Address;
    /**
     * Stored as a long in megabits per second. It is zero when the speed was never set.
     */
    private long speedMbps;

    /**
     * This leaves every string null and the speed zero until the setters run.
     */
    public SimNetworkInterfaceFullDto() {
    }

    public SimNetworkInterfaceFullDto(String name, String macAddress, String ipv4Address, String ipv6Address, long speedMbps) {
        this.name = name;
        this.macAddress = macAddress;
        this.ipv4Address = ipv4Address;
        this.ipv6Address = ipv6Address;
        this.speedMbps = speedMbps;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getIpv4Address() {
        return ipv4Address;
    }

    public void setIpv4Address(String ipv4Address) {
        this.ipv4Address = ipv4Address;
    }

    public String getIpv6Address() {
        return ipv6Address;
    }

    public void setIpv6Address(String ipv6Address) {
        this.ipv6Address = ipv6Address;
    }

    public long getSpeedMbps() {
        return speedMbps;
    }

    public void setSpeedMbps(long speedMbps) {
        this.speedMbps = speedMbps;
    }
}
