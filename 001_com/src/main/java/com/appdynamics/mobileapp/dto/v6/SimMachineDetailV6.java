package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class SimMachineDetailV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private SimMachineSummaryV6 summary;

    public void setSummary(SimMachineSummaryV6 summary) {
        this.summary = summary;
    }
}
