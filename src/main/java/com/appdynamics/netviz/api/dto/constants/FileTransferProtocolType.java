package com.appdynamics.netviz.api.dto.constants;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Protocols used to copy packet captures to a remote server.
 */
@UiCodeGen
public enum FileTransferProtocolType {
    ;
}
