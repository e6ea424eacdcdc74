/*
 * Parses an identifier split on colons. Two or more parts mean an application-style id whose first
 * part is the type and whose second part is the id; a single part is the id alone. For example,
 * "ExApp:42" is a federated app with id 42, while "17" has no type and id 17.
 */
package com.fenvetra.ee.controller.beans.util;

import com.google.common.base.Preconditions;

import java.util.Optional;
import java.util.OptionalLong;

import org.apache.commons.lang.StringUtils;

/**
 * Encapsulates the nuance of deserializing component ID passed around between browser and service.
 */
public class ComponentId {

    private static final String SEPARATOR = ":";
    private final String[] componentIdArray;

    public ComponentId(String componentId) {
        Preconditions.checkArgument(componentId != null && !componentId.isEmpty(), "component Id was %s, but expecting nonnull and not empty string", componentId);
        // String.split drops trailing empty parts, so "App:" yields one part and is treated as a
        // non-app id "App".
        componentIdArray = componentId.split(SEPARATOR);
    }

    public boolean isApp() {
        return componentIdArray.length > 1;
    }

    public boolean isFederatedApp() {
        return isApp()
                && getComponentType().isPresent()
                && getComponentType().get().equals("ExApp");
    }

    public Optional<String> getComponentType() {
        if (isApp()) {
            return Optional.of(componentIdArray[0]);
        }

        return Optional.empty();
    }

    public OptionalLong getComponentId() {
        String idInStringRepresentation = extractStringComponentId();
        // isNumeric accepts digits only, so an id such as "-5" gives an empty result.
        if (StringUtils.isNumeric(idInStringRepresentation)) {
            return OptionalLong.of(Long.valueOf(idInStringRepresentation));
        }
        return OptionalLong.empty();
    }

    private String extractStringComponentId() {
        if (isApp()) {
            return componentIdArray[1];
        }

        return componentIdArray[0];
    }

}
