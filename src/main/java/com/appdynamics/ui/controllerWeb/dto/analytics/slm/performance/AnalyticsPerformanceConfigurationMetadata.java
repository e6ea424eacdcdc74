package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.Data;
import lombok.Setter;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsPerformanceConfigurationMetadata {

    /**
     * The creation date of the {@link AnalyticsPerformanceConfiguration}.
     *
     * @apiField UTC timestamp.
     */
    private final Long creationTime;

    /**
     * The last modified date of the {@link AnalyticsPerformanceConfiguration}.
     *
     * @apiField UTC timestamp.
     */
    private final Long lastModifiedTime;

    /**
     * The id of the user who created the {@link AnalyticsPerformanceConfiguration}.
     *
     * @apiField The user id.
     */
    private final Long createdBy;

    /**
     * The name of the user who has created the {@link AnalyticsPerformanceConfiguration}.
     *
     * @apiField A plaintext string of the name.
     */
    @Setter
    private String createdByResolvedName;

    /**
     * The id of the last user who has modified the {@link AnalyticsPerformanceConfiguration}.
     *
     * @apiField The user id.
     */
    private final Long lastModifiedBy;

    /**
     * The name of the last user who has modified the {@link AnalyticsPerformanceConfiguration}.
     *
     * @apiField A plaintext string of the name.
     */
    @Setter
    private String lastModifiedByResolvedName;

}
