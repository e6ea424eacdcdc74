package com.appdynamics.eum.dis.core.rpc.eumcloud;

import java.io.Serializable;

public class EUMDownloadMetricClientProvider implements Serializable {

    private static final long serialVersionUID = 1L;
}
