/*
 * Carries the purge state of one account: its name, global name and id, an EnumAccountPurgeStatus
 * value, an analytics request status string, remaining counts of applications, sim machines,
 * machines and sim processes, a retry count and error details. Callers build it with one of three
 * constructors, fill the rest through setters, then read it back through getters or render it with
 * toHtmlTableString. Nothing in the class changes a count or the status by itself; it only holds
 * what callers set.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import org.apache.commons.lang.StringEscapeUtils;

@TSCodeGen(exclude = true)
@UiCodeGen
public class AccountPurgeStatus {

    /**
     * The fields have no access modifier, so classes in this package can read and write them
     * directly, bypassing the setters. The counts and retries default to 0, the flag to false, and
     * the strings and status to null.
     */
    String accountName;
    String globalAccountName;
    EnumAccountPurgeStatus purgeStatus;
    long accountId;
    String analyticsRequestStatus;
    long applicationCountForAccount;
    long simMachineCountForAccount;
    long machineCountForAccount;
    long simProcessCountForAccount;
    int purgeRetries;
    boolean purgeErrorOccurred;
    String purgeErrorMessage;
    
    /**
     * Leaves every field at its default, so purgeStatus is null and all counts are 0 until setters
     * run.
     */
    public AccountPurgeStatus() {
    	
    }
    
    /**
     * Sets only the status; the account name, global name and id stay null, null and 0.
     */
    public AccountPurgeStatus(EnumAccountPurgeStatus purgeStatus) {
    	this.purgeStatus = purgeStatus;
    }
    
	/**
	 * Sets the account identity only; purgeStatus stays null and every count starts at 0 until the
	 * setters fill them in.
	 */
	public AccountPurgeStatus(String accountName, String globalAccountName,long accountId) {
	
		this.accountName = accountName;
		this.globalAccountName = globalAccountName;
		this.accountId = accountId;
	}
	
	/**
	 * Returns one HTML fragment: a style block for the classes tg and tg-yw4l, then a table whose
	 * first row holds the account name in th cells, followed by eleven td rows in the order id,
	 * global name, status, analytics status, the four pending counts, retries, error flag and
	 * error message. The account name passes through StringEscapeUtils.escapeHtml, so a name such
	 * as A&B appears as A&amp;B. Values go in through the getters, and a null status or string
	 * prints as the text null.
	 */
	public String toHtmlTableString(){
		return "<style type=\"text/css\"> "
				+ ".tg  {border-collapse:collapse;border-spacing:0;}"
				+ ".tg td{font-family:Arial, sans-serif;font-size:14px;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;}"
				+ ".tg th{font-family:Arial, sans-serif;font-size:14px;font-weight:normal;padding:10px 5px;border-style:solid;border-width:1px;overflow:hidden;word-break:normal;}"
				+ ".tg .tg-yw4l{vertical-align:top}</style>"
				+ "<table class=\"tg\">"
				+ "<tr><th class=\"tg-yw4l\">Account Name</th><th class=\"tg-yw4l\">"+ StringEscapeUtils.escapeHtml(getAccountName())                      
				+"</th></tr><tr><td class=\"tg-yw4l\">Account Id</td><td class=\"tg-yw4l\">"+getAccountId()                    
				+"</td></tr><tr><td class=\"tg-yw4l\">Global Account Name</td><td class=\"tg-yw4l\">"+ getGlobalAccountName()
				+"</td></tr><tr><td class=\"tg-yw4l\">Purge Status</td><td class=\"tg-yw4l\">"+getPurgeStatus()		                                  
				+"</td></tr><tr><td class=\"tg-yw4l\">Analytics purge status</td><td class=\"tg-yw4l\">"+ getAnalyticsRequestStatus()
				+"</td></tr><tr><td class=\"tg-yw4l\">Purge pending applications</td><td class=\"tg-yw4l\">"+ getApplicationCountForAccount()    
				+"</td></tr><tr><td class=\"tg-yw4l\">Purge pending sim machines</td><td class=\"tg-yw4l\">"+getSimMachineCountForAccount()                      
				+"</td></tr><tr><td class=\"tg-yw4l\">Purge pending machines</td><td class=\"tg-yw4l\">"+ getMachineCountForAccount()                             
				+"</td></tr><tr><td class=\"tg-yw4l\">Purge pending sim process</td><td class=\"tg-yw4l\">"+getSimProcessCountForAccount()                        
				+"</td></tr><tr><td class=\"tg-yw4l\">Purge retries</td><td class=\"tg-yw4l\">"+getPurgeRetries()                                             
				+"</td></tr><tr><td class=\"tg-yw4l\">Purge error occurred</td><td class=\"tg-yw4l\">"+isPurgeErrorOccurred()                                    
				+"</td></tr><tr><td class=\"tg-yw4l\">Purge error message</td><td class=\"tg-yw4l\">"+getPurgeErrorMessage()                          
				+"</td></tr></table>";
		 
	}

	public String getAccountName() {
		return accountName;
	}

	public String getGlobalAccountName() {
		return globalAccountName;
	}

	/**
	 * May return null when the object came from the no-argument or identity constructor and
	 * setPurgeStatus was never called.
	 */
	public EnumAccountPurgeStatus getPurgeStatus() {
		return purgeStatus;
	}

	public long getAccountId() {
		return accountId;
	}

	public String getAnalyticsRequestStatus() {
		return analyticsRequestStatus;
	}

	public long getApplicationCountForAccount() {
		return applicationCountForAccount;
	}

	public long getSimMachineCountForAccount() {
		return simMachineCountForAccount;
	}

	public long getMachineCountForAccount() {
		return machineCountForAccount;
	}

	public long getSimProcessCountForAccount() {
		return simProcessCountForAccount;
	}

	public int getPurgeRetries() {
		return purgeRetries;
	}

	/**
	 * Stays false unless setPurgeErrorOccurred is called. It is kept apart from purgeErrorMessage,
	 * so the flag and the message can disagree.
	 */
	public boolean isPurgeErrorOccurred() {
		return purgeErrorOccurred;
	}

	public String getPurgeErrorMessage() {
		return purgeErrorMessage;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setGlobalAccountName(String globalAccountName) {
		this.globalAccountName = globalAccountName;
	}

	public void setPurgeStatus(EnumAccountPurgeStatus purgeStatus) {
		this.purgeStatus = purgeStatus;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setAnalyticsRequestStatus(String analyticsRequestStatus) {
		this.analyticsRequestStatus = analyticsRequestStatus;
	}

	public void setApplicationCountForAccount(long applicationCountForAccount) {
		this.applicationCountForAccount = applicationCountForAccount;
	}

	public void setSimMachineCountForAccount(long simMachineCountForAccount) {
		this.simMachineCountForAccount = simMachineCountForAccount;
	}

	public void setMachineCountForAccount(long machineCountForAccount) {
		this.machineCountForAccount = machineCountForAccount;
	}

	public void setSimProcessCountForAccount(long simProcessCountForAccount) {
		this.simProcessCountForAccount = simProcessCountForAccount;
	}

	/**
	 * Stores the count as given; nothing here increments it or caps it.
	 */
	public void setPurgeRetries(int purgeRetries) {
		this.purgeRetries = purgeRetries;
	}

	public void setPurgeErrorOccurred(boolean purgeErrorOccurred) {
		this.purgeErrorOccurred = purgeErrorOccurred;
	}

	public void setPurgeErrorMessage(String purgeErrorMessage) {
		this.purgeErrorMessage = purgeErrorMessage;
	}
	
   
}
