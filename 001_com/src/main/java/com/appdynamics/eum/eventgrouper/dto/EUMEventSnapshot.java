package com.appdynamics.eum.eventgrouper.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.StackTrace;
import java.io.Serializable;

public class EUMEventSnapshot implements Serializable {

    private static final long serialVersionUID = 1L;

    public String eventSnapshotFormatted;
    public StackTrace[] stackTraces;
    public String eventSnapshotFormattedWithEverything;
}
