package com.appdynamics.ua.controller.rest.configurations;

import java.util.List;
import java.util.Map;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A universal agent configuration and the rule books it refers to.
 */
@Data
@NoArgsConstructor
public class UaConfigurationDto {

    private String name;
    private Map<String, String> config;
    private String model;
    private List<String> referredRuleBooks;

    public UaConfigurationDto(String name, Map<String, String> config, String model) {
        this.name = name;
        this.config = config;
        this.model = model;
    }
}
