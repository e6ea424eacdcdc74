package com.appdynamics.restuiserviceclient.eum.resourcePerformance;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredentialsAddEditRequest;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredentialsDataResponse;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthCredentialsDeleteRequest;
import com.appdynamics.ui.api.eum.synthetic.dto.credentialVault.EumSynthSecureCredentialVaultGridRequest;

/**
 * REST API client for the synthetic secure credentials UI service.
 */
public class EumSyntheticCredentialsUiServiceClient extends AControllerRestServiceClient
{
    public EumSyntheticCredentialsUiServiceClient(ControllerInfo controllerInfo)
    {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl()
    {
        // Every endpoint in this class is a relative path under this service name, so renaming it
        // moves all five calls.
        return "eumSyntheticCredentialsUiService";
    }

    /**
     * POST create: Create Secure Credential
     * 
     * @param credentialAddEditReqeust
     *            EumSynthCredentialsAddEditRequest
     * @return void
     */
    public void createCredential(EumSynthCredentialsAddEditRequest credentialAddEditReqeust)
    {
        // The typed null sets the result type as Void; whatever the service replies is dropped
        // here.
        readPostUrl("create", credentialAddEditReqeust, (Void) null);
    }

    /**
     * POST upload: Upload Secure Credentials
     * 
     * @param eumsyntheticCredentialsAddEditRequest
     *            EumSynthCredentialsAddEditRequest
     * @return void
     */
    public void createCredentials(EumSynthCredentialsAddEditRequest eumsyntheticCredentialsAddEditRequest)
    {
        // Bulk upload takes the same request type as a single create but is sent to "upload"
        // instead.
        readPostUrl("upload", eumsyntheticCredentialsAddEditRequest, (Void) null);
    }

    /**
     * PUT update: Update Secure Credential
     * 
     * @param eumSynthCredentialsAddEditRequest
     *            EumSynthCredentialsAddEditRequest
     * @return void
     */
    public void updateCredential(EumSynthCredentialsAddEditRequest eumSynthCredentialsAddEditRequest)
    {
        // Update is the only PUT in this class; create, upload, data and delete are all sent as
        // POST.
        readPutUrl("update", eumSynthCredentialsAddEditRequest, (Void) null);
    }

    /**
     * POST data: List the secure credentials
     * 
     * @param eumSynthSecureCredentialVaultGridRequest
     *            EumSynthSecureCredentialVaultGridRequest
     * @return EumSynthCredentialsDataResponse
     */
    public EumSynthCredentialsDataResponse fetchCredentials(EumSynthSecureCredentialVaultGridRequest eumSynthSecureCredentialVaultGridRequest)
    {
        // The fresh response instance sets the type that the reply is read into.
        return readPostUrl("data", eumSynthSecureCredentialVaultGridRequest, new EumSynthCredentialsDataResponse());
    }

    /**
     * POST delete: Delete a secure credential
     * 
     * @param credentialDeleteReqeust
     *            EumSynthCredentialsDeleteRequest
     * @return void
     */
    public void deleteCredential(EumSynthCredentialsDeleteRequest credentialDeleteReqeust)
    {
        // Delete goes out as a POST with a request body, not as an HTTP DELETE.
        readPostUrl("delete", credentialDeleteReqeust, (Void) null);
    }
}
