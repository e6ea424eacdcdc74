/*
 * Carries one flag that tells the UI whether a network element is monitored.
 */
package com.appdynamics.netviz.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.AllArgsConstructor;
import lombok.Data;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@AllArgsConstructor
public class NetworkElementConfigUiDto {
    private boolean isMonitored ;
}
