/*
 * Reads network element metadata from the netviz/networkelements service: a batch lookup by an ids
 * query string, a single element by id, and that element's configuration sub-resource. Each method
 * hands a relative path and a type token to the inherited readGetUrl and casts the returned
 * object.
 */
package com.appdynamics.restuiserviceclient.netviz.networkelement;

import com.appdynamics.netviz.api.dto.metadata.NetworkElement;
import com.appdynamics.netviz.api.dto.ui.NetworkElementConfigUiDto;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class NetworkElementResourceClient extends AControllerRestServiceClient {

  public NetworkElementResourceClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
  }

  @Override
  public String getServiceUrl() {
    return "netviz/networkelements";
  }

  @Override
  protected String getBaseUrl() {
    return "";
  }

  public List<NetworkElement> getNetworkElements(String ids) {
    // Passes a Gson TypeToken where the other methods pass a Jackson TypeReference. The ids string
    // is appended verbatim, so its format is up to the caller.
    Object object = readGetUrl("?ids="+ids,
        new TypeToken<List<NetworkElement>>() {
        });
    return ((List<NetworkElement>) object);
  }

  public NetworkElement getNetworkElement(Long id) {
    // Long.toString unboxes id, so a null id throws NullPointerException before any request is
    // made.
    Object object = readGetUrl(Long.toString(id),
        new TypeReference<NetworkElement>() {
        });
    return ((NetworkElement) object);
  }

  public NetworkElementConfigUiDto getNetworkElementConfig(Long id) {
    Object object = readGetUrl(id + "/configuration",
        new TypeReference<NetworkElementConfigUiDto>() {
        });
    return ((NetworkElementConfigUiDto) object);
  }

}
