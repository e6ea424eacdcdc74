/*
 * Creates the root user from request parameters and reports the outcome as a small HTML page. GET
 * and POST behave the same way: the parameters are copied into a User DTO and passed to the
 * injected user manager, and the new user's id is printed. Any failure is written to the page as a
 * stack trace and logged.
 */
package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class CreateRootUser extends HttpServlet implements Servlet
{

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(CreateRootUser.class.getName());

    private static final String RE_PASSWORD_PARAM
            = "rePassword";

    private static final String PASSWORD_PARAM
            = "password";

    private static final String USER_DISPLAY_NAME_PARAM
            = "user_displayName";

    private static final String USER_NAME_PARAM
            = "user_name";

    private static final String PROVIDER_UNIQUE_NAME
            = "provider_unique_name";

    private static final String SECURITY_PROVIDER_TYPE
            = "security_provider_name";

    private static final String EMAIL_PARAM
            = "email";

    /**
     * Injected by the container; it performs the creation and returns the stored entity whose id
     * is shown to the caller.
     */
    @EJB
    private IUserManagerInternal userMgr;

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException
    {
        createRootUser(request, response);
    }

    private void createRootUser(final HttpServletRequest request, final HttpServletResponse response) throws IOException
    {
        response.setContentType("text/html;charset=UTF-8");

        final PrintWriter out = response.getWriter();

        // The catch takes every exception, including the validation errors thrown while building
        // the DTO, so the finally block always closes the HTML and the writer.
        try
        {
            out.println("<html>");
            out.println("<head>");
            out.println("<title>Root User Creation</title>");
            out.println("</head>");
            out.println("<body>");

            final User user = getUserDTO(request);

            final UserEntity createdUser = userMgr.createRootUser(user);

            out.println("Successfully created the root user; user id: " + createdUser.getId());
        }
        catch (final Exception e)
        {
            // The stack trace goes into the HTML body as well as into the log at SEVERE.
            e.printStackTrace(out);
            logger.log(Level.SEVERE, "", e);
        }
        finally
        {
            out.println("</body>");
            out.println("</html>");
            out.close();
        }
    }

    private User getUserDTO(final HttpServletRequest request) throws ServerException
    {
        final User user = new User();

        // trimToNull turns absent, empty or whitespace-only values into null; for example, "
        // admin " becomes "admin" and "   " becomes null.
        user.setName(StringUtils.trimToNull(request.getParameter(USER_NAME_PARAM)));
        user.setDisplayName(StringUtils.trimToNull(request.getParameter(USER_DISPLAY_NAME_PARAM)));
        user.setEmail(StringUtils.trimToNull(request.getParameter(EMAIL_PARAM)));

        // Compares the raw, untrimmed values, so " pw" and "pw" do not match; if rePassword is
        // absent, equals is called on null, and createRootUser catches the resulting
        // NullPointerException and reports it.
        if (!request.getParameter(RE_PASSWORD_PARAM).equals(request.getParameter(PASSWORD_PARAM)))
        {
            throw new IllegalObjectStateException("Passwords do not match.");
        }

        // The password is trimmed only after the match check, so spaces typed the same way in both
        // fields are stripped from the stored value.
        user.setPassword(StringUtils.trimToNull(request.getParameter(PASSWORD_PARAM)));

        // An absent type defaults to INTERNAL; otherwise valueOf needs the exact constant name,
        // case included, and throws IllegalArgumentException for anything else, which reaches the
        // catch in createRootUser.
        if (request.getParameter(SECURITY_PROVIDER_TYPE) == null)
        {
            user.setSecurityProviderType(SecurityProviderType.INTERNAL);
        }
        else
        {
            user.setSecurityProviderType(SecurityProviderType
                    .valueOf(request.getParameter(SECURITY_PROVIDER_TYPE)));
        }

        // Unlike the other fields, this value is stored as sent: untrimmed and possibly null.
        user.setProviderUniqueName(request.getParameter(PROVIDER_UNIQUE_NAME));

        return user;
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException
    {
        doGet(request, response);
    }
}
