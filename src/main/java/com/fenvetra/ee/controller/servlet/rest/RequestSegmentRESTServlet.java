/*
 * Checks the enterprise license, then looks up request segments for each tid parameter within an
 * optional time range and writes a trace list as XML. The same steps run for reads, updates and
 * creations. Each tid gets one Trace entry whose availability shows whether any segment was found,
 * plus a snapshot viewer URL when one was.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.fenvetra.ee.controller.KAppServerConstantsHelper;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerLicenseChecker;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.agent.request.IRequestDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.servlet.rest.common.ARESTServlet;
import com.fenvetra.ee.controller.servlet.rest.common.Trace;
import com.fenvetra.ee.controller.servlet.rest.common.TraceList;

import java.io.IOException;
import java.io.PrintWriter;

import javax.ejb.EJB;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;

/**
 * A servlet that reports, as XML, which of the requested trace ids have request snapshots available.
 * Updates and creations only return the same report.
 */
@Deprecated
public class RequestSegmentRESTServlet extends ARESTServlet {

	/**
	 * Query parameter that may repeat; each of its values is looked up separately.
	 */
	private static final String TRACE_ID_PARAM = "tid";

	@EJB
    protected IConfigurationManagerInternal configMgr;
	
	@EJB
	private IRequestDataManagerInternal rdMgr;
	
    @EJB
    private IAccountManagerInternal accountMgr;
    
    @EJB
    private IUserAccountManager userAccountMgr;
   
	@Override
	protected void sendEntityInfo(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServerException {
        // The license check runs before any parameter is read, so a non-enterprise account gets a
        // PermissionException and nothing is written.
        if (!ControllerLicenseChecker.getInstance().isEnterpriseEdition(accountMgr.getCurrentAccount().getId())){
            throw new PermissionException("Request snapshots REST API is only supported in enterprise license edition.");
        }
        
        // Null when no tid parameter is present; the empty trace list is then still written below.
        String trxDataGUIDs[] = req.getParameterValues(TRACE_ID_PARAM);
        
        TraceList tl_list = new TraceList();
        tl_list.setVendorid(configMgr.getVendorId());
        tl_list.setVersion("1");
        
        
        if(trxDataGUIDs != null)
        {
	        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
	        
	        TimeRangeSpecifier trs;
	        // A missing or invalid time range is not an error here: the ServerException is
	        // swallowed and the filter gets a null range.
	        try{
	        	trs = getRequiredTimeRangeSpecifier(req, accountMgr, userAccountMgr);
	        }catch(ServerException e){
	        	trs = null;
	        }
	                
	        filter.setRangeSpecifier(trs);
	        
	        for(String reqRSDGuid: trxDataGUIDs)
	        {
	        	
	        	// One filter object is reused, and setting the guid each pass replaces the
	        	// previous one, so each query covers a single trace id.
	        	filter.setGuids(reqRSDGuid);
	        	
	        	RequestSegmentData rsds[] =  rdMgr.getRequestSegments(filter);
	        	
	        	Trace t = new Trace();
	        	t.setTid(reqRSDGuid);
	        	// ArrayUtils.isEmpty treats both a null and a zero-length result as not available.
	        	t.setAvailable(!ArrayUtils.isEmpty(rsds));
	        	
	        	if(t.isAvailable())
	        	{
	        		// Reached only when rsds has at least one element, so rsds[0] exists; the
	        		// application id comes from the first matching segment.
	        		t.setDisplayurl(KAppServerConstantsHelper.getControllerURLPrefix() 	
	        				+ "#location=APP_SNAPSHOT_VIEWER&application=" + rsds[0].getApplicationId()
	        				+ "&requestGUID=" + reqRSDGuid);
	        	}
	        	
	        	tl_list.addTrace(t);
	        }
	        
        }
        
    	// write the trace list as XML to the caller
    	PrintWriter writer = resp.getWriter();
		// The XML declaration is printed by hand before xstream serializes the list onto the same
		// writer.
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xstream.toXML(tl_list, writer);
	}

	@Override
	protected void updateEntity(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServerException {
		sendEntityInfo(req, resp);
	}

	@Override
	protected void createOrUpdateEntity(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServerException {
		sendEntityInfo(req, resp);
	}
}
