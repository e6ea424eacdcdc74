/*
 * Gathers the details of one browser application: its name, the top pages by request, top
 * countries by load, and top browsers and devices as name and float pairs. It also holds
 * response-time and request-rate metrics for real users and for synthetic checks. The two top-five
 * arrays have getters and setters; the other fields are only set. All arrays and metric objects
 * are stored by reference.
 */
package com.appdynamics.mobileapp.dto.v6;

import com.appdynamics.mobileapp.dto.v1.NameValuePairV1;
import com.appdynamics.mobileapp.dto.v5.MetricViewDataV5;
import java.io.Serializable;

public class EumBrowserApplicationDetailsV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Array lengths are not checked, so a caller may store more or fewer entries than the names
     * suggest.
     */
    private EumPageListDataV6[] topFivePagesByRequest;
    private NameValuePairV1[] topFiveCountriesByLoad;

    private String name;
    private NameFloatPairV6[] topTenBrowsers;
    private NameFloatPairV6[] topTenDevices;
    /**
     * Real-user and synthetic figures sit in separate fields, so either can stay null while the
     * other is set.
     */
    private MetricViewDataV5 realUserResponseTime;
    private MetricViewDataV5 syntheticResponseTime;
    private MetricViewDataV5 realUserRequestPerMin;
    private MetricViewDataV5 syntheticRequestPerMin;

    public void setName(String name) {
        this.name = name;
    }

    public void setTopTenBrowsers(NameFloatPairV6[] topTenBrowsers) {
        this.topTenBrowsers = topTenBrowsers;
    }

    public void setTopTenDevices(NameFloatPairV6[] topTenDevices) {
        this.topTenDevices = topTenDevices;
    }

    public void setRealUserResponseTime(MetricViewDataV5 realUserResponseTime) {
        this.realUserResponseTime = realUserResponseTime;
    }

    public void setSyntheticResponseTime(MetricViewDataV5 syntheticResponseTime) {
        this.syntheticResponseTime = syntheticResponseTime;
    }

    public void setRealUserRequestPerMin(MetricViewDataV5 realUserRequestPerMin) {
        this.realUserRequestPerMin = realUserRequestPerMin;
    }

    public void setSyntheticRequestPerMin(MetricViewDataV5 syntheticRequestPerMin) {
        this.syntheticRequestPerMin = syntheticRequestPerMin;
    }

    public EumPageListDataV6[] getTopFivePagesByRequest() {
        return topFivePagesByRequest;
    }

    public void setTopFivePagesByRequest(EumPageListDataV6[] topFivePagesByRequest) {
        this.topFivePagesByRequest = topFivePagesByRequest;
    }

    public NameValuePairV1[] getTopFiveCountriesByLoad() {
        return topFiveCountriesByLoad;
    }

    public void setTopFiveCountriesByLoad(NameValuePairV1[] topFiveCountriesByLoad) {
        this.topFiveCountriesByLoad = topFiveCountriesByLoad;
    }
}
