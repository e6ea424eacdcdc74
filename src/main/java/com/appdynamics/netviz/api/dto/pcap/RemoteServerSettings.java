/*
 * Mutable serializable record of a remote endpoint: host, port, path, credentials and the chosen
 * FileTransferProtocolType, with Lombok generating getters, setters, equals, hashCode and
 * toString. It is either built empty and filled through setters, or built in one step through the
 * six-argument constructor.
 */
package com.appdynamics.netviz.api.dto.pcap;

import com.appdynamics.netviz.api.dto.constants.FileTransferProtocolType;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@UiCodeGen
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
@NoArgsConstructor
public class RemoteServerSettings implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    @FieldPosition(2)
    private String host;

    @FieldPosition(3)
    private int port = -1;

    @FieldPosition(4)
    private String remotePath;

    @FieldPosition(5)
    private String remoteUsername;

    @FieldPosition(6)
    private String remotePassword;

    @FieldPosition(7)
    private FileTransferProtocolType selectedProtocol;

    /**
     * The protocol argument is stored in selectedProtocol, so the generated getter and setter are
     * named after that field, not after the parameter.
     */
    public RemoteServerSettings(String host, int port, String remotePath, String remoteUsername,
                                String remotePassword, FileTransferProtocolType protocol) {
        this.host = host;
        this.port = port;
        this.remotePath = remotePath;
        this.remoteUsername = remoteUsername;
        this.remotePassword = remotePassword;
        this.selectedProtocol = protocol;
    }
}
