/*
 * Holds the details of one network request record as public fields with no accessors, so callers
 * read and write the fields directly.
 */
package com.appdynamics.ui.api.eum.mobile.networkRequests;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMNetworkRequestRecordDetails {

  public String mobileAppName;
  public String networkRequestName;
  public String mobileAppVersion;
  public String networkRequestExperience;
  /**
   * networkRequestTime and timestamp are boxed Long and can be null, while httpStatusCode is a
   * primitive int that defaults to 0.
   */
  public Long networkRequestTime;
  public int httpStatusCode;
  public Long timestamp;
  public String platform;
  public String osVersion;
  public String geoCountry;
  public String geoRegion;
  public String deviceName;
  public String deviceModel;
  public String carrier;
  public String connectionType;
  public String cguid;
  public List<NameValuePair> userData;

}
