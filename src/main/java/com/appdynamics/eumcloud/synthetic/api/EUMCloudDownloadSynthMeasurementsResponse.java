/*
 * Serializable reply that holds the downloaded measurements in a public array, which stays null
 * until assigned.
 */
package com.appdynamics.eumcloud.synthetic.api;

import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurement;
import java.io.Serializable;

public class EUMCloudDownloadSynthMeasurementsResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public EUMCloudSynthMeasurement[] measurements;
}
