/*
 * Holds one account's summary: its name, display name, access key, a set of integer counts whose
 * names refer to license units or agents, an expiration date, a numeric id and a system-account
 * flag. Each field is read and written only through its own getter and setter pair. These
 * accessors run no checks, compute no derived values and share no state, so callers may set the
 * fields in any order and read back exactly what they stored.
 */
package com.appdynamics.ui.common.api.account;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Date;

/**
 * The class has only the implicit no-argument constructor, so a new instance starts with null
 * strings and date, zero counts, id 0 and systemAccount false until the setters run.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AccountListEntry {
    private String name;
    private String displayName;
    private String accessKey;
    /**
     * Each int count below accepts any int value, including negatives, because the setters store
     * their argument without range checks.
     */
    private int numberOfApmAgentLicenseUnits;
    private int numberOfAppAgentLicenseUnits;
    /**
     * Unlike the counts around it, this one is named for machine agents rather than license units;
     * its accessors use the same name, so the exposed property is numberOfMachineAgents.
     */
    private int numberOfMachineAgents;
    private int numberOfDotNetLicenseUnits;
    private int numberOfNativeLicenseUnits;
    private int numberOfNativeSDKLicenseUnits;
    private int numberOfNativeDynamicLicenseUnits;
    private int numberOfNativeWebServerLicenseUnits;
    private int numberOfGolangSDKLicenseUnits;
    private int numberOfWMBAgentLicenseUnits;
    private int numberOfPhpNetLicenseUnits;
    private int numberOfNodeJSLicenseUnits;
    private int numberOfPythonLicenseUnits;
    /**
     * Spelled Licence, not License; the getter and setter keep that spelling, so under JavaBeans
     * naming the property is numberOfDBLicenceUnits, and renaming the field's accessors would
     * change that property name for callers.
     */
    private int numberOfDBLicenceUnits;
    private int numberOfNetVizLicenseUnits;
    /**
     * Null until setExpirationDate is called; the Date is held by reference.
     */
    private Date expirationDate;
    /**
     * A primitive long, so an entry whose setId was never called reports 0 rather than null.
     */
    private long id;
    private boolean systemAccount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public int getNumberOfApmAgentLicenseUnits() {
        return numberOfApmAgentLicenseUnits;
    }

    public void setNumberOfApmAgentLicenseUnits(int numberOfApmAgentLicenseUnits) {
        this.numberOfApmAgentLicenseUnits = numberOfApmAgentLicenseUnits;
    }

    public int getNumberOfAppAgentLicenseUnits() {
        return numberOfAppAgentLicenseUnits;
    }

    public void setNumberOfAppAgentLicenseUnits(int numberOfAppAgentLicenseUnits) {
        this.numberOfAppAgentLicenseUnits = numberOfAppAgentLicenseUnits;
    }

    public int getNumberOfMachineAgents() {
        return numberOfMachineAgents;
    }

    public void setNumberOfMachineAgents(int numberOfMachineAgents) {
        this.numberOfMachineAgents = numberOfMachineAgents;
    }

	public int getNumberOfNetVizLicenseUnits() {
		return numberOfNetVizLicenseUnits;
	}

	public void setNumberOfNetVizLicenseUnits(int numberOfNetVizLicenseUnits) {
		this.numberOfNetVizLicenseUnits = numberOfNetVizLicenseUnits;
	}

	public int getNumberOfDotNetLicenseUnits() {
		return numberOfDotNetLicenseUnits;
	}

	public void setNumberOfDotNetLicenseUnits(int numberOfDotNetLicenseUnits) {
		this.numberOfDotNetLicenseUnits = numberOfDotNetLicenseUnits;
	}
    
    public int getNumberOfNativeLicenseUnits() {
		return numberOfNativeLicenseUnits;
	}

	public void setNumberOfNativeLicenseUnits(int numberOfNativeLicenseUnits) {
		this.numberOfNativeLicenseUnits = numberOfNativeLicenseUnits;
	}

	public int getNumberOfNativeWebServerLicenseUnits() {
		return numberOfNativeWebServerLicenseUnits;
	}

	public void setNumberOfNativeWebServerLicenseUnits(int numberOfNativeWebServerLicenseUnits) {
		this.numberOfNativeWebServerLicenseUnits = numberOfNativeWebServerLicenseUnits;
	}
	
	public int getNumberOfNativeDynamicLicenseUnits() {
		return numberOfNativeDynamicLicenseUnits;
	}

	public void setNumberOfNativeDynamicLicenseUnits(int numberOfNativeDynamicLicenseUnits) {
		this.numberOfNativeDynamicLicenseUnits = numberOfNativeDynamicLicenseUnits;
	}

	public int getNumberOfNativeSDKLicenseUnits() {
        return numberOfNativeSDKLicenseUnits;
    }

    public void setNumberOfNativeSDKLicenseUnits(int numberOfNativeSDKLicenseUnits) {
        this.numberOfNativeSDKLicenseUnits = numberOfNativeSDKLicenseUnits;
    }

    public int getNumberOfGolangSDKLicenseUnits() {
        return numberOfGolangSDKLicenseUnits;
    }

    public void setNumberOfGolangSDKLicenseUnits(int numberOfGolangSDKLicenseUnits) {
        this.numberOfGolangSDKLicenseUnits = numberOfGolangSDKLicenseUnits;
    }

    public int getNumberOfWMBAgentLicenseUnits() {
		return numberOfWMBAgentLicenseUnits;
	}

	public void setNumberOfWMBAgentLicenseUnits(int numberOfWMBAgentLicenseUnits) {
		this.numberOfWMBAgentLicenseUnits = numberOfWMBAgentLicenseUnits;
	}

	public int getNumberOfPhpNetLicenseUnits() {
		return numberOfPhpNetLicenseUnits;
	}

	public void setNumberOfPhpNetLicenseUnits(int numberOfPhpNetLicenseUnits) {
		this.numberOfPhpNetLicenseUnits = numberOfPhpNetLicenseUnits;
	}

	public int getNumberOfNodeJSLicenseUnits() {
		return numberOfNodeJSLicenseUnits;
	}

	public void setNumberOfNodeJSLicenseUnits(int numberOfNodeJSLicenseUnits) {
		this.numberOfNodeJSLicenseUnits = numberOfNodeJSLicenseUnits;
	}
	
	public int getNumberOfPythonLicenseUnits() {
		return numberOfPythonLicenseUnits;
	}

	public void setNumberOfPythonLicenseUnits(int numberOfPythonLicenseUnits) {
		this.numberOfPythonLicenseUnits = numberOfPythonLicenseUnits;
	}
	
	public int getNumberOfDBLicenceUnits() {
		return numberOfDBLicenceUnits;
	}

	public void setNumberOfDBLicenceUnits(int numberOfDBLicenceUnits) {
		this.numberOfDBLicenceUnits = numberOfDBLicenceUnits;
	}

	/**
	 * Returns the stored Date object itself, so changing it through the result changes this entry
	 * too.
	 */
	public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Keeps the caller's Date object rather than a copy, so later changes the caller makes to that
     * object show in this entry.
     */
    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSystemAccount() {
        return systemAccount;
    }

    /**
     * The parameter is named isSystemAcc, but the JavaBeans property is systemAccount, taken from
     * isSystemAccount and setSystemAccount.
     */
    public void setSystemAccount(boolean isSystemAcc) {
        this.systemAccount = isSystemAcc;
    }
}
