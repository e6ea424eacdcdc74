package com.appdynamics.licensing.model;

public interface LicenseModulesView {

    long getSumOfMaxLicensesForApm(long id);
}
