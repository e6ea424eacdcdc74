/*
 * Describes an account's name, status and license as a chainable Jackson DTO; unknown JSON
 * properties are ignored on read.
 */
package com.appdynamics.eum.dto.registration;

import com.appdynamics.eum.dto.EUMLicense;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMGetAccount {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.get.account";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";;
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
        	MEDIA_TYPE_JSON + ";v=2.0";    
    public String accountName;
    public String accountStatus;
    /**
     * withLicense stores the given object itself, so changes made to it afterwards show through
     * here.
     */
    public EUMLicense license;
    
    public EUMGetAccount withAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public EUMGetAccount withAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
        return this;
    }

    public EUMGetAccount withLicense(EUMLicense license) {
        this.license = license;
        return this;
    }
    
    @Override
    public String toString() {
        // Requires license to be set: the explicit license.toString() throws NullPointerException
        // when it is null, while a null name or status just prints as null.
        return "EUMGetAccount{" +
                "accountName=" + accountName +
                ", accountStatus=" + accountStatus +
                ", license=" + license.toString() +
                '}';
    }
}
