package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.fenvetra.ee.controller.api.exceptions.ObjectVersionException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.WrapperException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.ejb.EJBException;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.persistence.OptimisticLockException;

import org.slf4j.LoggerFactory;

/**
 * ExceptionHandlingInterceptor handles things like logging for and translation of exceptions. 
 */
public class ExceptionHandlingInterceptor
{
    
    /**
     * One throttling logger shared by every instance of this interceptor. All messages below use
     * the same ID, so repeated failures of any kind are throttled together.
     */
    private final static RepetitiveMessageLogger repetitiveMessageLogger =
            new RepetitiveMessageLogger(ServiceMarker.CONTROLLER_BEANS, ModuleMarker.CONTROLLER, 
                  LoggerFactory.getLogger(ExceptionHandlingInterceptor.class.getName()), 10, 60, 100);

    /**
     * Used to maintain information about the current state of the exception handler (e.g. stack depth).
     * Allows a new instance of this interceptor to be created but to still behave as expected.
     */
    private static class ExceptionHandlerState
    {
        /**
         * Number of nested entries into this interceptor on the current thread. Zero or below
         * means the outermost call is finishing.
         */
        private int stackDepth;
        
        public ExceptionHandlerState()
        {
            
        }
        
        public void increment()
        {
            this.stackDepth++;
        }
        
        public void decrement()
        {
            this.stackDepth--;
        }
        
        public boolean isBottomOfStack()
        {
            // A negative depth also counts as the bottom, so an unbalanced decrement still ends
            // the chain.
            return this.stackDepth <= 0;
        }
    }
    
    /**
     * Per-thread state, so that nested calls through separate interceptor instances on one thread
     * share a single depth counter.
     */
    private final static ThreadLocal<ExceptionHandlerState> EXCEPTION_HANDLER_THREADLOCAL = 
            new ThreadLocal<ExceptionHandlerState>();
    
    public static final String PRETTY_OPTIMISTIC_LOCK_EXCEPTION_MESSAGE =
            "Another user has modified some objects on this screen since your last refresh. "
            + "Please refresh this screen and try saving your changes again.";
    public static final String PRETTY_RUNTIMEEXCEPTION_MESSAGE =
            "An unrecoverable server error occurred. Please see server log for details.";
    public static final String PRETTY_EXCEPTION_MESSAGE_PREFIX =
            "Unexpected exception occurred: ";
    
    @AroundInvoke
    public Object handleExceptions(InvocationContext context) throws Exception
    {
        // The first (outermost) call on a thread creates the state; nested calls reuse it.
        ExceptionHandlerState exceptionHandlerState = EXCEPTION_HANDLER_THREADLOCAL.get();
        if (exceptionHandlerState == null)
        {
            exceptionHandlerState = new ExceptionHandlerState();
            EXCEPTION_HANDLER_THREADLOCAL.set(exceptionHandlerState);
        }  
        
        // Track the call depth of this interceptor path in order to correctly handle exception propagation
        exceptionHandlerState.increment();
        
        Object result = null;
        Exception rethrowEx = null;

        try
        {
            // The target may call other beans that pass through this interceptor again, which
            // raises the depth before the inner call returns.
            result = context.proceed();
        }
        catch (OptimisticLockException ex)
        {
            // An optimistic lock failure is logged at debug level only and replaced by an
            // ObjectVersionException that carries the user-facing refresh message.
            repetitiveMessageLogger.throttleWithArgumentLogDebug("ID000401", "Encountered optimistic lock exception", ex);

            rethrowEx = new ObjectVersionException(PRETTY_OPTIMISTIC_LOCK_EXCEPTION_MESSAGE);                    
        }
        catch (Exception beanException)
        {
            // Any other exception is held until the finally block decides whether this level
            // translates it or passes it up unchanged.
            rethrowEx = beanException;
        }
        finally
        {
            // NOTE: In order to correctly handle propagation of exceptions we must perform a check on the
            // stack depth such that "this" instance is executing the code providing the results back to the
            // user. Failure to do this can lead to exceptions being logged multiple times as well as the
            // unwrapping of exceptions.
            // *****
            // This finally block is called once for each time this interceptor is hit despite
            // the fact that an exception is only thrown in the most inner piece of code. 
            exceptionHandlerState.decrement();
            // Only the outermost level logs and translates. For example, at depth 2 the inner call
            // drops to 1 and rethrows the raw exception; the outer call drops to 0 and translates
            // it once.
            if (exceptionHandlerState.isBottomOfStack())
            {
                // Stack level is back to "0" thus we're at the end of a call chain; clean-up ThreadLocal
                EXCEPTION_HANDLER_THREADLOCAL.set(null);                
                
                // With no exception, execution falls through to return the result.
                if (rethrowEx != null)
                {
                    // If the exception is an instance of ServerException we will preserve 
                    // the type and rethrow it as is.
                    if (rethrowEx instanceof ServerException)
                    {
                        // the exception itself may disable the logging done here.
                        if (!((ServerException) rethrowEx).isLoggingExceptionInInterceptorDisabled()) 
                        {
                            // Permission failures are logged with their action and affected
                            // entity; other ServerExceptions get a generic message.
                            if (rethrowEx instanceof PermissionException)
                            {
                                PermissionException pe = (PermissionException) rethrowEx;
                                repetitiveMessageLogger.throttleWithArgumentLogError(
                                        "ID000401", "Encountered a permission exception; permission=[" + pe.getAction() + "]; affected entity=[" + pe.getAffectedEntity() + "]", rethrowEx);
                            } 
                            else 
                            {
                               repetitiveMessageLogger.throttleWithArgumentLogError(
                                       "ID000401", "Encountered a server exception", rethrowEx);
                            }
                        }
                        
                        // ServerExceptions keep their type and are rethrown whether or not they
                        // were logged.
                        throw rethrowEx;
                    }                
                    
                    // rethrow EJB exceptions no longer wrapped
                    if (rethrowEx instanceof EJBException)
                    {
                        // Retrieve the origin exception of an EJBException. This is helpful in understand
                        // what really fail instead of simply EJBException
                        Exception innerEx = getRootCause(rethrowEx);
                        
                        // The root cause is logged, not the EJBException wrapper.
                        repetitiveMessageLogger.throttleWithArgumentLogError(
                                "ID000401",
                                "Encountered ejb exception",
                                innerEx);
    
                        // The caller receives the root cause in place of the EJBException. If the
                        // EJBException has no usable cause, it is thrown itself.
                        throw innerEx;
                    }
                    
                    if (rethrowEx instanceof RuntimeException)
                    {
                        // The client sees only the generic message. The stack trace text is
                        // appended only when the controller flag allows it.
                        StringBuilder runtimeExceptionMessage = new StringBuilder();
                        String stackTrace = null;
                        runtimeExceptionMessage.append(PRETTY_RUNTIMEEXCEPTION_MESSAGE);
                        
                        if (ControllerFlags.getInstance().getIsReturnStackTracesForExceptions())
                            stackTrace = getStackTraceAsString(rethrowEx);
                            
                        if (stackTrace != null)
                            runtimeExceptionMessage.append("[STACK TRACE: " + stackTrace + "]");
                        
                        repetitiveMessageLogger.throttleWithArgumentLogError(
                                "ID000401",
                                "Encountered runtime exception",
                                rethrowEx);
    
                        // The new RuntimeException has no cause attached; the original appears
                        // only in the log.
                        throw new RuntimeException(runtimeExceptionMessage.toString());
                    }
                    else
                    {
                        // This branch handles checked exceptions that are not ServerExceptions. A
                        // null message from the original is appended as the text "null".
                        StringBuilder exceptionMessage = new StringBuilder();
                        String msg = null;
                        exceptionMessage.append(PRETTY_EXCEPTION_MESSAGE_PREFIX);
                        
                        if (ControllerFlags.getInstance().getIsReturnStackTracesForExceptions())
                            msg = rethrowEx.getMessage() + System.lineSeparator() + "[STACK TRACE: " + getStackTraceAsString(rethrowEx) + "]";
                        else
                            msg = rethrowEx.getMessage();
                        
                        exceptionMessage.append(msg);
                        
                        repetitiveMessageLogger.throttleWithArgumentLogError(
                                "ID000401",
                                "Encountered unexpected exception",
                                rethrowEx);                    
                       
                        // WrapperException carries the text only, not the original exception as
                        // its cause.
                        throw new WrapperException(exceptionMessage.toString());
                    }
                }
            }
            else
            {
                // If the stack depth is > 1 the most nested invocation of this interceptor is running and
                // it needs to propagate the entire exception (if any) back to the caller.
                if (rethrowEx != null)
                {
                    // Inner levels rethrow untranslated, so the outermost level still sees the
                    // original type.
                    throw rethrowEx;
                }
            }
        }

        // Reached only when no exception was caught at this level.
        return result;
    }

    /**
     * Retrieve the origin exception of an EJBException
     *
     * @param ex an EJBException
     * @return the innermost exception cause, or the given exception if it has none
     */
    private Exception getRootCause(Exception ex) {
        // If the exception has no usable cause, the given exception itself is returned.
        Exception root = ex;
        while (true) {
            Throwable cause = root.getCause();
            // An Error cause is not followed, so the returned value is always an Exception. The
            // self-cause check stops a one-element cycle.
            if (cause == null || (cause instanceof Error) || cause == root) {
                // break here if:
                // - there is no cause for the current exception
                // - it's a fatal error
                // - current exception is cause for itself
                break;
            }
            root = (Exception)cause;
        }
        return root;
    }
    
    /**
     * Pulls in the stack trace from an exception
     */
	private static String getStackTraceAsString(Throwable aThrowable) 
	{
		// Captures the full printStackTrace output, including any "Caused by" sections, as one
		// string.
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}
}
