/*
 * Serializable request that lists the measurement ids to download for one account and application;
 * its public fields stay null until assigned.
 */
package com.appdynamics.eumcloud.synthetic.api;

import java.io.Serializable;

public class EUMCloudDownloadSynthMeasurementsRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public String eumAccountName;
    public String eumApplicationKey;
    public String eumLicenseKey;
    public com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurementId[] ids;
}
