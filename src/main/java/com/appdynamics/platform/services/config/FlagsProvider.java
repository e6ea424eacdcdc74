package com.appdynamics.platform.services.config;

import com.google.inject.Provider;

/**
 * Hands out the one Flags object of the process, so flags changed through an injected Flags are
 * the same ones read through FlagsImpl.getInstance().
 */
public class FlagsProvider implements Provider<Flags> {

    @Override
    public Flags get() {
        return FlagsImpl.getInstance();
    }
}
