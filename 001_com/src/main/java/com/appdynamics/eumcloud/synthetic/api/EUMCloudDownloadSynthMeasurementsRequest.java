package com.appdynamics.eumcloud.synthetic.api;

import java.io.Serializable;

public class EUMCloudDownloadSynthMeasurementsRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public Object eumAccountName;
    public Object eumApplicationKey;
    public Object eumLicenseKey;
    public Object ids;
}
