/*
 * Declares a per-request logging context that carries an id, a text buffer, a service tag and a
 * response time, with fenter, ckpt, fexit and leveled message calls; it extends Closeable, so
 * implementations can be closed in try-with-resources.
 */
package com.appdynamics.platform.logging;

import java.io.Closeable;

public interface ADCLog extends Closeable
{
    public Long getId();
    public StringBuilder getBuffer();

    public ADCLogService getService();

    public long getResponseTime();
    public void reset(Long id);
    public void reset(Long id, long reqId, long childSeq);

    public void updateOverhead(long overhead);

    /**
     * These setters return an ADCLog, so calls can be chained, while requestEnd returns a String.
     */
    public ADCLog setAccount(String account);
    public ADCLog setService(ADCLogService service);
    public ADCLog setRequest(String request);
	public String requestEnd();
    public String requestEnd(boolean success);
    
    public ADCLog getChild(Long reqId);

    public void fenter(String aMethod);
    public void fenter(long handle, String aMethod);
    public void ckpt(String ckptStr);
    public void debug(String aFmt, Object... args);
    public void info(String aFmt, Object... args);
    public void error(String aFmt, Object... args);
    public void error(Throwable aEx, Object... args);
    public void fexit();
    public void ferrexit(String aFmt, Object... args);
    public void fexexit(Throwable aEx, Object... args);
}
