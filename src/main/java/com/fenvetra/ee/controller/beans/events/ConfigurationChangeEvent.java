/*
 * Event carrying one changed configuration name/value pair. An absent account id is stored as 0,
 * and the application id is always 0.
 */
package com.fenvetra.ee.controller.beans.events;

import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.Optional;

public class ConfigurationChangeEvent extends AEvent {

    private final NameValuePair nvp;

    public ConfigurationChangeEvent(NameValuePair nvp, Optional<Long> accountId) {
        super(ApplicationMetricTreeEventType.ADD, accountId.orElse(0L), 0L);
        this.nvp = nvp;
    }

    public NameValuePair getConfigurationItem() {
        return nvp;
    }
}
