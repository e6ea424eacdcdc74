package com.fenvetra.ee.controller.servlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.SAXException;

/**
 * The Session Handler filter.
 * If the request uri starts with /controller/u.
 * If the next segment is a simple string, it is considered to be the groupName,
 * and a redirect occurs to /controller/u/groupName/, which will cause the welcome file to be
 * loaded up, keeping the group name in place
 * <p/>
 * If after the group name, there is only an empty string (no [^/]+ following), the welcome file
 * will be directly displayed.
 * <p/>
 * If after the group name, there is something following, like /controller/u/groupName/page , then an internal forward
 * is made to /page
 */
public class SessionHandlerFilter implements Filter
{
	/**
	 * Every session-prefixed URI starts with this; its length marks where the account segment
	 * begins.
	 */
	private static String	SESSION_PREFIX	= "/controller/u/";

	private String			welcomeFile		;

	@Override
	public void init(FilterConfig config) throws ServletException
	{
		// Read the welcome page from the web.xml
		try
		{
			// Evaluated as a string, the XPath yields the text of the first welcome-file entry, or
			// an empty string if there is none.
			welcomeFile = XPathFactory.newInstance().newXPath().compile("web-app/welcome-file-list/welcome-file")
					.evaluate(DocumentBuilderFactory.newInstance().newDocumentBuilder().
							parse(config.getServletContext().getResourceAsStream("/WEB-INF/web.xml")));
		}
		catch (ParserConfigurationException | IOException | XPathExpressionException | SAXException e)
		{
			throw new ServletException(e);
		}
	}

	@Override
	public void destroy()
	{

	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse response, FilterChain chain) throws ServletException, IOException
	{
		HttpServletRequest request = (HttpServletRequest) req;
		String requestURI = request.getRequestURI();

		// The regex must match the whole URI: "/controller/u/acme" is redirected to
		// "/controller/u/acme/".
		if (requestURI.matches(SESSION_PREFIX + "[^/]+"))
		{
			((HttpServletResponse) response).sendRedirect(requestURI + "/");
		}
		else if (requestURI.matches(SESSION_PREFIX + "[^/]+/"))
		{
			/**
			 * Exact case : Displays the main page
			 */
			request.getRequestDispatcher("/" + welcomeFile).forward(request, response);
		}
		else if (requestURI.startsWith(SESSION_PREFIX))
		{
			// false: an existing session is used, but none is created here.
			HttpSession session = request.getSession(false);

			// For "/controller/u/acme/page/x", sessionFragment is "/controller/u/acme" and newURI
			// is "/page/x".
			String sessionFragment = requestURI.substring(0, requestURI.indexOf("/",SESSION_PREFIX.length()));
			String newURI = requestURI.substring(sessionFragment.length());
			if (isProtectedPath(newURI))
			{
				((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			String principalString = null;
			if (session != null)
			{
				String accountName = sessionFragment
						.substring(sessionFragment.lastIndexOf("/") +1 );

				@SuppressWarnings("unchecked")
				Map<String, String> currentLogins;
				// The session holds one map of account name to user name, created empty on first
				// use.
				if (session.getAttribute(LOGIN_ATTRIBUTE) != null)
				{
					currentLogins = (Map<String, String>) session.getAttribute(LOGIN_ATTRIBUTE);
				}
				else
				{
					session.setAttribute(LOGIN_ATTRIBUTE, new HashMap<String, String>());
					currentLogins = (Map<String, String>) session.getAttribute(LOGIN_ATTRIBUTE);
				}
				String userName = currentLogins.get(accountName);
				if (userName != null)
				{
					// Principal is "user@account". It stays null when this account has no login in
					// the session, and then the wrapper reports no principal.
					principalString = userName + "@" + accountName;
				}
			}
			// An internal forward, so the browser keeps the prefixed URL while the unprefixed page
			// is served.
			request.getRequestDispatcher(newURI).forward(new SessionRequestWrapper(principalString, request), response);
		}
		else
		{
			// URIs outside the session prefix pass through unchanged.
			chain.doFilter(req, response);
		}
	}

	private static final String LOGIN_ATTRIBUTE = "logins";

	private static boolean isProtectedPath(String path)
	{
		String decoded;
		try
		{
			decoded = URLDecoder.decode(path, "UTF-8");
		}
		catch (IllegalArgumentException | UnsupportedEncodingException e)
		{
			return true;
		}
		for (String segment : decoded.replace('\\', '/').split("/"))
		{
			int param = segment.indexOf(';');
			String name = (param >= 0 ? segment.substring(0, param) : segment).trim();
			if (name.equalsIgnoreCase("WEB-INF") || name.equalsIgnoreCase("META-INF"))
			{
				return true;
			}
		}
		return false;
	}

}
