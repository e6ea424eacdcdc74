/*
 * Reuses the static threshold component unchanged under the dashboard template package.
 */
package com.appdynamics.platform.dashboard.template;

import com.fenvetra.ee.controller.entity.StaticThresholdComponent;

public class StaticThresholdTemplate extends StaticThresholdComponent {
}
