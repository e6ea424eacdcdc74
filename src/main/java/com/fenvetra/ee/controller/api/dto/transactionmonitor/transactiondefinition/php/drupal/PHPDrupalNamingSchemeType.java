/*
 * Enumerates Drupal naming schemes; with DEFAULT as the single constant, Enum.valueOf accepts only
 * that exact name.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.drupal;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum PHPDrupalNamingSchemeType {
    DEFAULT
}
