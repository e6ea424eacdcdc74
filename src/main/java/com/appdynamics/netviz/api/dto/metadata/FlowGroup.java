/*
 * Holds one network flow group: source and destination IP strings, destination port, protocol
 * string, a type, two timestamps and an application id, and serializes under the field positions
 * shown. Construction takes four routes (none, three, five or nine arguments), and what each
 * leaves unset differs, as noted at each. equals and hashCode use the same six fields, so objects
 * that compare equal also hash equal and can share hash-based sets. displayString turns the
 * address fields into a compact label for display.
 */
package com.appdynamics.netviz.api.dto.metadata;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.MessageFormat;

import lombok.NonNull;

@UiCodeGen
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
public class FlowGroup implements SingularitySerializable
{
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    /**
     * Starts at -1. Only setId and the nine-argument constructor change it, so the other
     * constructors all leave -1.
     */
    @FieldPosition(2)
    private long id = -1;

    @FieldPosition(3)
    @NonNull
    private String srcIP;

    @FieldPosition(4)
    @NonNull
    private String destIP;

    @FieldPosition(5)
    private long destPort;

    /**
     * Kept as text. displayString rewrites only the exact value "6", and any other value is shown
     * unchanged.
     */
    @FieldPosition(6)
    @NonNull
    private String protocol;

    @FieldPosition(7)
    private FlowGroupType flowGroupType;

    @FieldPosition(8)
    private long createdOn;

    @FieldPosition(9)
    private long modifiedOn;

    @FieldPosition(10)
    private long applicationId;

    /**
     * Fills the addressing fields and applicationId only. id stays -1, flowGroupType stays null,
     * and createdOn and modifiedOn stay 0.
     */
    public FlowGroup(String srcIP,
                     String destIP,
                     long destPort,
                     String protocol,
                     long applicationId)
    {
        this.srcIP = srcIP;
        this.destIP = destIP;
        this.destPort = destPort;
        this.protocol = protocol;
        this.applicationId = applicationId;
    }

    /**
     * Example: srcIP "a", destIP "b", destPort 8080 and protocol "6" give
     * "src-a;dst-b;dport-8080;proto-TCP". The port is turned into a String first because
     * MessageFormat formats a Number argument with locale grouping, which would print "8,080".
     */
    public String displayString() {
        String proto = getProtocol();
        // protocol must already be set. After the no-argument constructor it is null, and this
        // call throws NullPointerException.
        if (proto.equals("6")) {
            proto = "TCP";
        }
        return MessageFormat.format("src-{0};dst-{1};dport-{2};proto-{3}",
                getSrcIP(),
                getDestIP(),
                String.valueOf(getDestPort()),
                proto);
    }

    @SuppressFBWarnings(justification = "generated code")
    public long getId() {
        return id;
    }

    @NonNull
    @SuppressFBWarnings(justification = "generated code")
    public String getSrcIP() {
        return srcIP;
    }

    @NonNull
    @SuppressFBWarnings(justification = "generated code")
    public String getDestIP() {
        return destIP;
    }

    @SuppressFBWarnings(justification = "generated code")
    public long getDestPort() {
        return destPort;
    }

    @NonNull
    @SuppressFBWarnings(justification = "generated code")
    public String getProtocol() {
        return protocol;
    }

    @SuppressFBWarnings(justification = "generated code")
    public FlowGroupType getFlowGroupType() {
        return flowGroupType;
    }

    @SuppressFBWarnings(justification = "generated code")
    public long getCreatedOn() {
        return createdOn;
    }

    @SuppressFBWarnings(justification = "generated code")
    public long getModifiedOn() {
        return modifiedOn;
    }

    @SuppressFBWarnings(justification = "generated code")
    public long getApplicationId() {
        return applicationId;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setId(long id) {
        this.id = id;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setSrcIP(@NonNull String srcIP) {
        // A null argument throws before assignment, so the old value is kept and the message names
        // the field.
        if (srcIP == null) {
            throw new NullPointerException("srcIP");
        }
        this.srcIP = srcIP;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setDestIP(@NonNull String destIP) {
        if (destIP == null) {
            throw new NullPointerException("destIP");
        }
        this.destIP = destIP;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setDestPort(long destPort) {
        this.destPort = destPort;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setProtocol(@NonNull String protocol) {
        if (protocol == null) {
            throw new NullPointerException("protocol");
        }
        this.protocol = protocol;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setFlowGroupType(FlowGroupType flowGroupType) {
        this.flowGroupType = flowGroupType;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setModifiedOn(long modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    @SuppressFBWarnings(justification = "generated code")
    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    // id, createdOn and modifiedOn are not part of the identity
    @Override
    @SuppressFBWarnings(justification = "generated code")
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FlowGroup)) {
            return false;
        }
        FlowGroup other = (FlowGroup) o;
        // The check runs in both directions, so a subclass that overrides canEqual can refuse to
        // equal a plain FlowGroup, and equals stays symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this_srcIP = getSrcIP();
        Object other_srcIP = other.getSrcIP();
        // This is a null-safe comparison. A null field equals only another null field, and the
        // no-argument constructor can leave these strings null.
        if (this_srcIP == null ? other_srcIP != null : !this_srcIP.equals(other_srcIP)) {
            return false;
        }
        Object this_destIP = getDestIP();
        Object other_destIP = other.getDestIP();
        if (this_destIP == null ? other_destIP != null : !this_destIP.equals(other_destIP)) {
            return false;
        }
        // The primitive fields destPort and applicationId are compared with != because they cannot
        // be null.
        if (getDestPort() != other.getDestPort()) {
            return false;
        }
        Object this_protocol = getProtocol();
        Object other_protocol = other.getProtocol();
        if (this_protocol == null ? other_protocol != null : !this_protocol.equals(other_protocol)) {
            return false;
        }
        Object this_flowGroupType = getFlowGroupType();
        Object other_flowGroupType = other.getFlowGroupType();
        if (this_flowGroupType == null ? other_flowGroupType != null
                : !this_flowGroupType.equals(other_flowGroupType)) {
            return false;
        }
        if (getApplicationId() != other.getApplicationId()) {
            return false;
        }
        return true;
    }

    @SuppressFBWarnings(justification = "generated code")
    protected boolean canEqual(Object other) {
        // Subclasses override this to mark their instances as not equal to the base type, as used
        // in equals.
        return other instanceof FlowGroup;
    }

    @Override
    @SuppressFBWarnings(justification = "generated code")
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object _srcIP = getSrcIP();
        // A null field adds 0, so unset fields still hash, in the same way that equals accepts
        // them.
        result = result * 59 + (_srcIP == null ? 0 : _srcIP.hashCode());
        Object _destIP = getDestIP();
        result = result * 59 + (_destIP == null ? 0 : _destIP.hashCode());
        long _destPort = getDestPort();
        // The high 32 bits are folded into the low 32 bits before truncating to int, as
        // Long.hashCode does. Example: destPort 443 has zero high bits, so it adds 443.
        result = result * 59 + (int) (_destPort >>> 32 ^ _destPort);
        Object _protocol = getProtocol();
        result = result * 59 + (_protocol == null ? 0 : _protocol.hashCode());
        Object _flowGroupType = getFlowGroupType();
        result = result * 59 + (_flowGroupType == null ? 0 : _flowGroupType.hashCode());
        long _applicationId = getApplicationId();
        result = result * 59 + (int) (_applicationId >>> 32 ^ _applicationId);
        return result;
    }

    @SuppressFBWarnings(justification = "generated code")
    public FlowGroup()
    {
    }

    /**
     * Checks the three strings in order and names the first null one. destPort and applicationId
     * stay 0, and id stays -1.
     */
    @SuppressFBWarnings(justification = "generated code")
    public FlowGroup(@NonNull String srcIP,
                     @NonNull String destIP,
                     @NonNull String protocol)
    {
        if (srcIP == null) {
            throw new NullPointerException("srcIP");
        }
        if (destIP == null) {
            throw new NullPointerException("destIP");
        }
        if (protocol == null) {
            throw new NullPointerException("protocol");
        }
        this.srcIP = srcIP;
        this.destIP = destIP;
        this.protocol = protocol;
    }

    /**
     * Sets every field. Only the three strings are checked for null, while flowGroupType may be
     * null.
     */
    @SuppressFBWarnings(justification = "generated code")
    public FlowGroup(long id,
                     @NonNull String srcIP,
                     @NonNull String destIP,
                     long destPort,
                     @NonNull String protocol,
                     FlowGroupType flowGroupType,
                     long createdOn,
                     long modifiedOn,
                     long applicationId)
    {
        if (srcIP == null) {
            throw new NullPointerException("srcIP");
        }
        if (destIP == null) {
            throw new NullPointerException("destIP");
        }
        if (protocol == null) {
            throw new NullPointerException("protocol");
        }
        this.id = id;
        this.srcIP = srcIP;
        this.destIP = destIP;
        this.destPort = destPort;
        this.protocol = protocol;
        this.flowGroupType = flowGroupType;
        this.createdOn = createdOn;
        this.modifiedOn = modifiedOn;
        this.applicationId = applicationId;
    }

    @Override
    @SuppressFBWarnings(justification = "generated code")
    public String toString() {
        // Includes id but leaves out createdOn and modifiedOn, so two printed groups can look
        // identical while their timestamps differ.
        return "FlowGroup(id=" + getId() + ", srcIP=" + getSrcIP() + ", destIP=" + getDestIP() + ", destPort="
                + getDestPort() + ", protocol=" + getProtocol() + ", flowGroupType=" + getFlowGroupType()
                + ", applicationId=" + getApplicationId() + ")";
    }
}
