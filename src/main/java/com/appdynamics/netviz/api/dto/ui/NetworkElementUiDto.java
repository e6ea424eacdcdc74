/*
 * Wraps a NetworkElement in a mutable bean for the UI by copying its fields in the constructor,
 * and Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package com.appdynamics.netviz.api.dto.ui;

import com.appdynamics.netviz.api.dto.metadata.NetworkElement;
import com.appdynamics.netviz.api.dto.metadata.type.NetworkElementType;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.Data;
import lombok.NonNull;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
public class NetworkElementUiDto {
    private long id = -1;
    @NonNull
    private String vip;
    private String properties;
    @NonNull
    private NetworkElementType type;
    private long applicationId;
    private boolean active;
    /**
     * The constructor does not fill this field, so it stays null until setFqdn is called.
     */
    private String fqdn;

    public NetworkElementUiDto(final NetworkElement networkElement) {
        this.id = networkElement.getId();
        // vip takes the element's identifier. Lombok's @NonNull makes the generated setter throw
        // NullPointerException on null, but this hand-written constructor does not check it.
        this.vip = networkElement.getIdentifier();
        this.properties = networkElement.getProperties();
        this.type = networkElement.getType();
        this.applicationId = networkElement.getApplicationId();
        this.active = networkElement.isActive();
    }
}
