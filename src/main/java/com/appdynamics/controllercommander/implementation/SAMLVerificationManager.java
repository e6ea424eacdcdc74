/*
 * Installs a fixed SAML authentication configuration on the controller, using the SAML service
 * obtained from the base manager. The constructor sets that service first.
 * persistSAMLConfiguration then reads the current summary, removes any configuration it finds, and
 * creates a new enabled one.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.services.model.ISAMLManager;

public class SAMLVerificationManager extends ControllerManager {

	private final ISAMLManager samlManager;

	public SAMLVerificationManager() {
		this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
	}

	public SAMLVerificationManager(ControllerClient controllerClient) {
		super(controllerClient);
		
		// The service is fetched once at construction and reused by each call, and the no-argument
		// constructor passes the shared default client.
		samlManager = getSAMLManager();
	}

	// Replaces the SAML configuration: deletes an existing one, then creates a fixed one
	public void persistSAMLConfiguration() throws Exception{
		// A null summary is treated as meaning no configuration exists, so the delete step is
		// skipped.
		SAMLAuthenticationConfig config = samlManager.getSAMLAuthenticationConfigSummary();
		
		// An existing configuration is deleted first, so each call leaves the fixed one below in
		// place.
		if(config != null){
			samlManager.deleteSAMLAuthenticationConfig();
		}
		// The certificate is one string with embedded newlines and is handed to the configuration
		// unchanged.
		String samlCertificate = "MIICMTCCAiWgAwIBAgIBATADBgEAMGcxCzAJBgNVBAYTAlVTMRMwEQYDVQQIDApD\n" + 
				"YWxpZm9ybmlhMRUwEwYDVQQHDAxTYW50YSBNb25pY2ExETAPBgNVBAoMCE9uZUxv\n" + 
				"Z2luMRkwFwYDVQQDDBBhcHAub25lbG9naW4uY29tMB4XDTEyMDYyMTIyNDYzNloX\n" + 
				"DTE3MDYyMTIyNDYzNlowZzELMAkGA1UEBhMCVVMxEzARBgNVBAgMCkNhbGlmb3Ju\n" + 
				"aWExFTATBgNVBAcMDFNhbnRhIE1vbmljYTERMA8GA1UECgwIT25lTG9naW4xGTAX\n" + 
				"BgNVBAMMEGFwcC5vbmVsb2dpbi5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAw\n" + 
				"ggEKAoIBAQC6821iyLeDqkZxSqenVuL46upL6zX/vR7z8GsUMLRgiuoQVqjf0WB5\n" + 
				"Cp8CwI5LOqeErlDorJKqJc3SMgipOiPQo4F7JR+ewyoaw4fQlE5Ak3/6Z+Hvz84K\n" + 
				"M2XGBfaOYJ5fHQMUktjjnX1ISzbAXlYM3ZxhgWSbWqp8ZoDN8idAS2Gs+vLNgmck\n" + 
				"4BybSr2ncr3svGHnEc/Xe6qzRlatgqjdZeAtFSiGNu2VmSPRWu+wGcJHcn3D87Aj\n" + 
				"S5nIJQJ6qT5PYbHJn610ULQmK3JMz1zjq0gEFH51woCmrljWU9cHTH04ZU0rrfa3\n" + 
				"lMJ94K9Acf/OEGIhTrxpIICzvLpRBqnzAgMBAAEwAwYBAAMBAA==";
		
		String samlLoginURL = "https://app.onelogin.com/trust/saml2/http-post/sso/APP_ID";

		long[] roleIds = { 6, 7, 8, 9, 10 };
		
		// A fresh object is built instead of editing the fetched summary, so nothing from the
		// deleted configuration carries over.
		config =  new SAMLAuthenticationConfig();
		config.setIdpCertificate(samlCertificate);
		config.setSamlLoginUrl(samlLoginURL);
		config.setDefaultAccountRoleIds(roleIds);
		config.setVersion(1);
		config.setEnabled(true);
		
		// Failures from the delete or create calls propagate to the caller, so if creation fails
		// after a delete, no configuration remains.
		samlManager.createSAMLAuthenticationConfig(config);
		
	}
	
}
