package com.appdynamics.controller.mds.auth;

import com.appdynamics.platform.services.auth.dto.Model;
import java.util.Collection;

public interface ApiKeyResourcePassThroughImpl {

    Collection<Model.ApiKey> getAllForAccount(String mdsAccountId);
}
