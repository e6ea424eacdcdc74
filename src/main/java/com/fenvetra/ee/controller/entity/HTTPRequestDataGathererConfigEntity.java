/*
 * Converts an HTTP request data gatherer configuration between its DTO and persisted columns, and
 * stores each list of strings in a single text column. doFromDTO runs the base conversion, then
 * passes each DTO field through a private setter. Each setter validates or encodes the value with
 * ArrayEncoder and reports the old and new value through firePropertyChange. doToDTO reverses
 * this: the base populate fills the shared fields, then the private getters decode the stored
 * strings back into arrays. Request parameters are kept as one flat list that alternates parameter
 * name and display name.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestParameter;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;

/**
 * Joined subclass: its row in http_request_data_gatherer_config shares the id of the parent data
 * gatherer config row, and the discriminator value selects this class when rows are loaded.
 */
@Entity
@Table( name = "http_request_data_gatherer_config" )
@DiscriminatorValue( value = "http_request_data_gatherer_config" )
@PrimaryKeyJoinColumn( name = "id")
@MappedEntityType(com.fenvetra.ee.controller.api.constants.EntityType.HTTP_REQUEST_DATA_GATHERER_CONFIG)
public class HTTPRequestDataGathererConfigEntity extends ADataGathererConfigEntity<HTTPRequestDataGathererConfig>
{
    //even number of strings - (param name, user display name)
    @Column( name = "request_parameters", nullable = true)
    private String requestParameters;
    @Column( name = "gather_url", nullable = false )
    private boolean gatherURL;
    @Column( name = "gather_session_id", nullable = false )
    private boolean gatherSessionId;
    @Column( name = "gather_user_principal", nullable = false)
    private boolean gatherUserPrincipal;
    /**
     * Cookie names, session keys and headers are each stored as one string built by
     * ArrayEncoder.safeStringArrayToString and split again on read; all three columns may be null.
     */
    @Column( name = "cookie_names", nullable = true )
    private String cookieNames;
    @Column( name = "session_keys", nullable = true )
    private String sessionKeys;
    @Column( name = "headers", nullable = true)
    private String headers;
    /**
     * Stored exactly as the DTO gives it, with no validation, and unlike the other setters its
     * setter fires no property change.
     */
    @Column( name = "user_principal_expression", nullable = true )
    private String userPrincipalEvalExpression;

    private String getUserPrincipalEvalExpression()
    {
        return userPrincipalEvalExpression;
    }

    private void setUserPrincipalEvalExpression(String userPrincipalEvalExpression)
    {
        this.userPrincipalEvalExpression = userPrincipalEvalExpression;
    }

    @Override
    protected void doFromDTO(HTTPRequestDataGathererConfig dto, EntityManager entityManager,
			Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
		
        // The base conversion runs first. The setters below write only this subclass's private
        // columns, so the two steps do not overwrite each other.
        super.doFromDTO( dto, entityManager, AppOrComponentEntityForBatchInsert );
        setRequestParameters( dto.getRequestParameters() );
        setGatherURL( dto.isGatherURL() );
        setGatherSessionId( dto.isGatherSessionId() );
        setGatherUserPrincipal( dto.isGatherUserPrincipal() );
        setCookieNames( dto.getCookieNames() );
        setSessionKeys( dto.getSessionKeys() );
        setHeaders(dto.getHeaders());
        setUserPrincipalEvalExpression(dto.getUserPrincipalEvalExpression());
    }

    /**
     * Rebuilds parameter objects by pairing consecutive decoded entries; e.g. stored entries [q,
     * Query, page, Page] give two parameters, q/Query and page/Page. It expects an even number of
     * entries, which setRequestParameters keeps by always adding a name together with its display
     * name.
     */
    private HTTPRequestParameter[] getRequestParameters()
    {
        String[] strs = ArrayEncoder.safeStringToStringArray(requestParameters);
        List<HTTPRequestParameter> params = new ArrayList<HTTPRequestParameter>(strs.length/2);
        for(int i=0;i<strs.length; i+=2)
        {
            HTTPRequestParameter param = new HTTPRequestParameter();
            param.setName(strs[i]);
            param.setDisplayName(strs[i+1]);
            params.add(param);
        }
        return params.toArray(new HTTPRequestParameter[params.size()]);
    }

    private void setRequestParameters( HTTPRequestParameter[] requestParameters )
    {
        // A null array clears the column and returns before firePropertyChange, so clearing fires
        // no change event.
        if(requestParameters == null)
        {
            this.requestParameters = null;
            return;
        }
        // Names and display names must each be unique within the array; e.g. two parameters named
        // q, or two both shown as Query, throw IllegalArgumentException.
        Set<String> names = new HashSet<String>();
        Set<String> displayNames = new HashSet<String>();
        List<String> strs = new LinkedList<String>();

        // Every check runs before the field is written, so any rejected parameter leaves the
        // stored value unchanged. A name or display name that is null, empty or whitespace only,
        // as StringUtils.isBlank judges it, is rejected.
        for(HTTPRequestParameter param: requestParameters)
        {
            String paramName = param.getName();
            //validate param name
            if(StringUtils.isBlank(paramName))
                throw new IllegalArgumentException("One of the request paramters is blank");

            if(!names.add(paramName))
                throw new IllegalArgumentException("Request parameter " + paramName + " is already specified");
            //validate display name
            strs.add(paramName);
            String displayName = param.getDisplayName();
            if(StringUtils.isBlank(displayName)) 
                throw new IllegalArgumentException("One of the request paramters  display name is blank");
            
            if(!displayNames.add(displayName))
                throw new IllegalArgumentException("Display name r " + displayName + " is already specified");
            strs.add(displayName);
        }
        // The flat list is encoded and the change reported only once the whole array is accepted;
        // an empty array is encoded too rather than treated like null.
        String oldValue = this.requestParameters;
        this.requestParameters = ArrayEncoder.safeStringArrayToString(strs);
        firePropertyChange( "requestParameters", oldValue, this.requestParameters );
    }

    private boolean isGatherURL()
    {
        return gatherURL;
    }

    private void setGatherURL( boolean gatherURL )
    {
        boolean oldValue = this.gatherURL;
        this.gatherURL = gatherURL;
        // Listeners see this change under the name gatherUrl, not the field name gatherURL.
        firePropertyChange( "gatherUrl", oldValue, this.gatherURL );
    }

    private boolean isGatherSessionId()
    {
        return gatherSessionId;
    }

    private void setGatherSessionId( boolean gatherSessionId )
    {
        boolean oldValue = this.gatherSessionId;
        this.gatherSessionId = gatherSessionId;
        firePropertyChange( "gatherSessionId", oldValue, this.gatherSessionId );
    }

    private boolean isGatherUserPrincipal()
    {
        return gatherUserPrincipal;
    }

    private void setGatherUserPrincipal( boolean gatherUserPrincipal )
    {
        boolean oldValue = this.gatherUserPrincipal;
        this.gatherUserPrincipal = gatherUserPrincipal;
        firePropertyChange( "gatherUserPrincipal", oldValue, this.gatherUserPrincipal );
    }

    private String[] getCookieNames()
    {
        return ArrayEncoder.safeStringToStringArray(cookieNames);
    }

    private void setCookieNames( String[] cookieNames )
    {
        String oldValue = this.cookieNames;
        this.cookieNames = ArrayEncoder.safeStringArrayToString(cookieNames);
        firePropertyChange( "cookieNames", oldValue, this.cookieNames );
    }

    private void setSessionKeys(String[] sessionKeys)
    {
        String oldValue = this.sessionKeys;
        this.sessionKeys = ArrayEncoder.safeStringArrayToString(sessionKeys);
        firePropertyChange( "sessionKeys", oldValue, this.sessionKeys );
    }

    private void setHeaders(String[] headers)
    {
        String oldValue = this.headers;
        this.headers = ArrayEncoder.safeStringArrayToString(headers);
        firePropertyChange( "headers", oldValue, this.headers );
    }

    private String[] getHeaders()
    {
        return ArrayEncoder.safeStringToStringArray(this.headers);
    }

    private String[] getSessionKeys()
    {
        return ArrayEncoder.safeStringToStringArray(this.sessionKeys);
    }

    @Override
    protected HTTPRequestDataGathererConfig doToDTO() {
        HTTPRequestDataGathererConfig dto = new HTTPRequestDataGathererConfig(  );

        // Base fields are filled first by populate; each array below is decoded from its stored
        // string at the time of the call.
        super.populate( dto );
        dto.setCookieNames( getCookieNames() );
        dto.setGatherSessionId( isGatherSessionId() );
        dto.setGatherURL( isGatherURL() );
        dto.setGatherUserPrincipal( isGatherUserPrincipal() );
        dto.setRequestParameters( getRequestParameters() );
        dto.setHeaders(getHeaders());
        dto.setSessionKeys(getSessionKeys());
        dto.setUserPrincipalEvalExpression(this.userPrincipalEvalExpression);
        return dto;
    }
}
