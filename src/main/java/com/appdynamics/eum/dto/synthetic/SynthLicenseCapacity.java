/*
 * Jackson-mapped DTO that tells a caller whether a synthetic license can be provisioned, with a
 * message for the user. Unknown JSON properties are ignored on read, and fluent with-methods fill
 * the public fields.
 */
package com.appdynamics.eum.dto.synthetic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SynthLicenseCapacity {
    public static final String MEDIA_TYPE = "application/vnd.appd.eum.synth.provision";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    /**
     * Built from MEDIA_TYPE rather than MEDIA_TYPE_JSON, yet it yields the same text as
     * MEDIA_TYPE_JSON followed by ";v=1.0".
     */
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE + "+json;v=1.0";

    public boolean              canProvisionLicense;
    public String               userMessage;

    public SynthLicenseCapacity() {
    }

    /**
     * Each with-method returns this, so calls can be chained when building a response.
     */
    public SynthLicenseCapacity withCanProvisionLicense(boolean canProvisionLicense) {
        this.canProvisionLicense = canProvisionLicense;
        return this;
    }

    public SynthLicenseCapacity withUserMessage(String userMessage) {
        this.userMessage = userMessage;
        return this;
    }

    @Override
	public String toString() {
		return "SynthProvisionPreventer{" +
				"canProvisionLicense=" + canProvisionLicense +
				", userMessage='" + userMessage + '\'' +
				'}';
	}
}
