package com.appdynamics.eum.dis.core.metadata;

import com.google.common.base.Optional;
import java.util.List;

public interface RegAppInfoManager {

    List<RegisteredApplicationInfo> findAllRegAppInfos();

    void refreshAllRegAppInfos();

    void staleRegAppInfoById(int appId, String controllerId);

    /**
     * @return the cached info of the application, loaded first when it is not cached, or absent
     * when the application is not an EUM enabled application
     */
    Optional<RegisteredApplicationInfo> findRegAppInfoById(long appId, String controllerId);
}
