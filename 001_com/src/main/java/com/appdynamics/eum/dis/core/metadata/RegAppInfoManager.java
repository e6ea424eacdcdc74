package com.appdynamics.eum.dis.core.metadata;

import com.fenvetra.ee.controller.beans.eumcloud.RegisteredApplicationInfo;
import java.util.List;

public interface RegAppInfoManager {

    List<RegisteredApplicationInfo> findAllRegAppInfos();

    void refreshAllRegAppInfos();

    void staleRegAppInfoById(int count, String value);
}
