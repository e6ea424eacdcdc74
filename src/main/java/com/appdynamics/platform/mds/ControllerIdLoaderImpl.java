/*
 * Supplies the controller id to the MDS layer by delegating each call to the injected
 * configuration manager; nothing is cached in this class.
 */
package com.appdynamics.platform.mds;

import com.appdynamics.controller.mds.base.ControllerIdLoader;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

public class ControllerIdLoaderImpl implements ControllerIdLoader {

    private IConfigurationManagerInternal configurationManagerInternal;

    @Inject
    public ControllerIdLoaderImpl(IConfigurationManagerInternal configurationManagerInternal) {
        this.configurationManagerInternal = configurationManagerInternal;
    }

    @Override
    public String getControllerId() {
        return configurationManagerInternal.getControllerId();
    }
}
