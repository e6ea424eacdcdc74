/*
 * Stores the network conditions emulated during a synthetic measurement: a name and description
 * plus download and upload speed, round-trip delay and packet loss. Each value has a getter, a
 * setter and a with method that writes the same field and returns this, so a profile is built in
 * place by chaining. A new profile starts with the name "Custom", no description and all numbers
 * at 0.
 */
package com.appdynamics.eumcloud.synthetic;

import com.appdynamics.ui.codegen.annotations.AS3EumCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Configuration of the network emulation profile to use during synthetic measurements.
 */
@UiCodeGen
@AS3EumCodeGen(exclude = true)
public class EUMCloudSynthNetworkProfile {
    /**
     * These defaults apply only to a freshly built instance; setName(null) or withName(null)
     * replaces "Custom" with null.
     */
    private String name = "Custom";
    private String description = null;

    /** Download speed in Kilobits per second (1000 bits) */
    private long downloadKbps = 0;

    /** Upload speed in Kilobits per second (1000 bits) */
    private long uploadKbps = 0;

    /** Round trip time in milliseconds */
    private long roundtripTimeMillis = 0;

    /** Percent packet loss */
    private int packetLossPercent = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EUMCloudSynthNetworkProfile withName(String value) {
        this.name = value;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public EUMCloudSynthNetworkProfile withDescription(String value){
        this.description = value;
        return this;
    }

    /**
     * The value is in kilobits of 1000 bits, so 1500 here means 1,500,000 bits per second.
     */
    public long getDownloadKbps() {
        return downloadKbps;
    }

    public void setDownloadKbps(long downloadKbps) {
        this.downloadKbps = downloadKbps;
    }

    public EUMCloudSynthNetworkProfile withDownloadKbps(long value){
        this.downloadKbps = value;
        return this;
    }

    public long getUploadKbps() {
        return uploadKbps;
    }

    public void setUploadKbps(long uploadKbps) {
        this.uploadKbps = uploadKbps;
    }

    public EUMCloudSynthNetworkProfile withUploadKbps(long value) {
        this.uploadKbps = value;
        return this;
    }

    /**
     * A value of 40 here means each request waits 40 milliseconds for a full round trip.
     */
    public long getRoundtripTimeMillis() {
        return roundtripTimeMillis;
    }

    public void setRoundtripTimeMillis(long roundtripTimeMillis) {
        this.roundtripTimeMillis = roundtripTimeMillis;
    }

    public EUMCloudSynthNetworkProfile withRoundtripTimeMillis(long value) {
        this.roundtripTimeMillis = value;
        return this;
    }

    public int getPacketLossPercent() {
        return packetLossPercent;
    }

    public void setPacketLossPercent(int packetLossPercent) {
        this.packetLossPercent = packetLossPercent;
    }

    public EUMCloudSynthNetworkProfile withPacketLossPercent(int value) {
        this.packetLossPercent = value;
        return this;
    }

    @Override
    public String toString() {
        // The description is printed without quotes while the name is quoted, so new
        // EUMCloudSynthNetworkProfile().withDownloadKbps(1500) prints name='Custom',
        // description=null, downloadKbps=1500 and 0 for the upload speed, round-trip time and
        // packet loss.
        return "EUMCloudSynthNetworkProfile{" +
                "name='" + name + '\'' +
                ", description=" + description +
                ", downloadKbps=" + downloadKbps +
                ", uploadKbps=" + uploadKbps +
                ", roundtripTimeMillis=" + roundtripTimeMillis +
                ", packetLossPercent=" + packetLossPercent +
                '}';
    }
}
