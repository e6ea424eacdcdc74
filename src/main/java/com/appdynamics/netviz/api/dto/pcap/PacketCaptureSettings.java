/*
 * Bundles a CaptureSettings and a StorageSettings with optional remote server details, a file name
 * prefix and audit fields into one serializable record. Lombok supplies getters, setters, equals,
 * hashCode and toString, plus three constructors beside the hand-written one.
 */
package com.appdynamics.netviz.api.dto.pcap;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@UiCodeGen
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
@AllArgsConstructor
@NoArgsConstructor
@RequiredArgsConstructor
public class PacketCaptureSettings implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    @FieldPosition(2)
    private long pcapId = -1;
    @FieldPosition(3)
    @NonNull private CaptureSettings captureSettings;

    @FieldPosition(4)
    @NonNull private StorageSettings storageSettings;

    @FieldPosition(5)
    private RemoteServerSettings remoteServerSettings;

    @FieldPosition(6)
    private boolean remoteStorageEnabled;

    @FieldPosition(7)
    @NonNull private String fileNamePrefix;

    @FieldPosition(8)
    private long createdOn;

    @FieldPosition(9)
    private long modifiedOn;

    @FieldPosition(10)
    private String createdBy;

    @FieldPosition(11)
    private String modifiedBy;

    /**
     * Unlike the generated constructors, this one has no null checks; pcapId stays -1,
     * remoteServerSettings stays null and both timestamps stay 0.
     */
    public PacketCaptureSettings(CaptureSettings captureSettings, StorageSettings storageSettings,
                                 boolean remoteStorageEnabled, String fileNamePrefix) {
        this.captureSettings = captureSettings;
        this.storageSettings = storageSettings;
        this.remoteStorageEnabled = remoteStorageEnabled;
        this.fileNamePrefix = fileNamePrefix;
    }
}
