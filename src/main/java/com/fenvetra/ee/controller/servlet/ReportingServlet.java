/*
 * Handles GET by reading reportName and copying every request parameter, in the order the request
 * enumerates them, into an array of NameValuePair objects. A parameter sent with several values
 * contributes only its first one, since getParameter returns the first value.
 */
package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportingServlet extends HttpServlet implements Servlet
{
	static final long	serialVersionUID	= 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String thisReportName = request.getParameter("reportName");
		Enumeration<String> e = request.getParameterNames();

		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		while(e.hasMoreElements())
		{
			String param = e.nextElement();
			String val = request.getParameter(param);
			pairs.add(new NameValuePair(param,val));
		}
		NameValuePair[] paramArray = pairs.toArray(new NameValuePair[pairs.size()]);
	}
}
