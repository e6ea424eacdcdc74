/*
 * Decides, per product type string, whether a tier consumes a licence.
 */
package com.appdynamics.apm.controller.api.producttype;

public interface LicenseByProductTypeFilter {

    boolean shouldConsumeLicense(String productType);
}
