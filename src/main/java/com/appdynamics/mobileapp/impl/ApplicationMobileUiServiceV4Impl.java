/*
 * Declares an empty class with no fields or methods, only the default constructor.
 */
package com.appdynamics.mobileapp.impl;

public class ApplicationMobileUiServiceV4Impl {
}
