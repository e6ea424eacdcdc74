/*
 * Local EJB view over scheduled reports that is also an IConfigObjectListener. It adds an init
 * call and account-delete handling, a run-on-timeout step that reports its outcome as a
 * RetrieveAndSendStatus, export of one report to a FileWriter, and import from an InputStream.
 * Both import and export return a ScheduledReportImportExportResult.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IScheduledReportsManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.config.xml.ScheduledReportImportExportResult;

import java.io.FileWriter;
import java.io.InputStream;

import javax.ejb.Local;

@Local
public abstract interface IScheduledReportsManagerInternal
  extends IScheduledReportsManager, IConfigObjectListener
{
  public abstract void handleAccountDelete(long paramLong)
    throws ServerException;
  
  public abstract void init()
    throws ServerException;
  
  /**
   * Declares no checked exception. The outcome comes back as one of the six enum values below.
   */
  public abstract RetrieveAndSendStatus retrieveAndSendScheduledReportOnTimeOut(ScheduledReportRunLogger paramScheduledReportRunLogger);
  
  public abstract ScheduledReportImportExportResult exportReport(long paramLong, FileWriter paramFileWriter);
  
  public abstract ScheduledReportImportExportResult convertAndPersistScheduledReportFromInputStream(InputStream paramInputStream, ILoggerWrapper paramILoggerWrapper)
    throws ServerException;
  
  public static enum RetrieveAndSendStatus
  {
    None,  ReportSenderIsNotSet,  ReportShouldNotRun,  AccountNotFound,  ReportAuthorNotFound,  ExceptionIsThrown;
    
    /**
     * Enum constructors are implicitly private, so this empty one adds nothing.
     */
    private RetrieveAndSendStatus() {}
  }
}
