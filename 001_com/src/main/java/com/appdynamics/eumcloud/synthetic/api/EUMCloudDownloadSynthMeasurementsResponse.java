package com.appdynamics.eumcloud.synthetic.api;

import java.io.Serializable;

public class EUMCloudDownloadSynthMeasurementsResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public Object measurements;
}
