package com.appdynamics.apm.federation.api;

import com.appdynamics.apm.controller.api.metadata.cache.AccountCachedDto;
import java.util.Optional;

public interface MutualFriendshipConfig {

    Optional<AccountCachedDto> getAccountName();

    String getFriendAccountControllerProtocol();

    String getFriendAccountControllerHost();

    int getFriendAccountControllerPort();

    Object getFriendAccountApiKey();

    Object getControllerProtocol();

    Object getControllerPort();

    Object getControllerHost();

    String getFriendAccountName();
}
