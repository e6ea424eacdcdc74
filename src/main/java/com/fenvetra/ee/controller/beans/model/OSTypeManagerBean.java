/*
 * Reads OS type records through the AConfigObjectPersistorBean base and maps agent machine info
 * text to one of five fixed OS type names. The list methods sort their results by name with a
 * comparator that puts "Other" last. getOSTypeFromMachineInfo lowercases the text, checks
 * substrings in a fixed order and delegates to the per-name getters, which all call
 * getOSTypeByName. Every read runs with SUPPORTS, so it joins a caller's transaction when there is
 * one and otherwise runs without one.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.dto.OSType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IOSTypeManager;
import com.fenvetra.ee.controller.entity.OSTypeEntity;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.collections.ComparatorUtils;

@Stateless
@Local(IOSTypeManager.class)
@Interceptors(GuiceInterceptor.class)
public class OSTypeManagerBean extends AConfigObjectPersistorBean<OSType, OSTypeEntity>
	                           implements IOSTypeManager {

    private static final String LINUX_OS_TYPE = "Linux";
    private static final String UNIX_OS_TYPE = "Unix";
    private static final String WINDOWS_OS_TYPE = "Windows";
    private static final String MAC_OS_TYPE = "Mac OSX";
    private static final String OTHER_OS_TYPE = "Other";
    
    // Natural ordering, but "Other" always sorts last
    private static class OSTypeComparator implements Comparator<String> {
    	
    	/**
    	 * Comparable ordering, so names other than "Other" sort by String.compareTo, which is
    	 * case-sensitive; for example "Windows", "Other", "Linux" sorts to "Linux", "Windows",
    	 * "Other".
    	 */
    	private final Comparator naturalComparator = ComparatorUtils.naturalComparator();
    	
    	public OSTypeComparator() {
    	}
    	
    	@Override
    	public int compare(String o1, String o2) {
    		if (OTHER_OS_TYPE.equals(o1)) {
    			return 1;
    		} else if (OTHER_OS_TYPE.equals(o2)) {
    			return -1;
    		}
    		return naturalComparator.compare(o1, o2);
    	}
    	
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public OSType[] getAllOSTypes() throws ServerException {
        OSType[] osTypes = _getAll(null, false);
        // Keyed by name, so the returned array follows the comparator's order rather than the
        // order returned by _getAll.
        Map<String, OSType> sortedOSTypes = new TreeMap<String, OSType>(new OSTypeComparator());
        for (OSType osType: osTypes) {
        	sortedOSTypes.put(osType.getName(), osType);
        }
        Collection<OSType> sorted = sortedOSTypes.values();
        return sorted.toArray(new OSType[sorted.size()]);
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Override
	public String[] getAllOSTypeNames() throws ServerException {
		String[] osTypeNames = _getAllNames(null);
        // A TreeSet with the same comparator gives names in the same order that getAllOSTypes
        // gives for objects.
        Set<String> sortedNames = new TreeSet<String>(new OSTypeComparator());
        for (String osTypeName: osTypeNames) {
        	sortedNames.add(osTypeName);
        }
        return sortedNames.toArray(new String[sortedNames.size()]);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public OSType getOSTypeById(long id) throws ServerException {
		return _getById(id, null);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public OSType getOSTypeByName(String name) throws ServerException {
		return _getByName(name, null);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public OSType getLinuxType() throws ServerException {
		// Each fixed-type getter depends on a persisted row whose name matches the constant
		// exactly.
		return getOSTypeByName(LINUX_OS_TYPE);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public OSType getMacOSXType() throws ServerException {
		return getOSTypeByName(MAC_OS_TYPE);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public OSType getOtherType() throws ServerException {
		return getOSTypeByName(OTHER_OS_TYPE);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public OSType getUnixType() throws ServerException {
		return getOSTypeByName(UNIX_OS_TYPE);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public OSType getWindowsType() throws ServerException {
		return getOSTypeByName(WINDOWS_OS_TYPE);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public OSType getOSTypeFromMachineInfo(String machineInfo) throws ServerException {
		// Rejected before lowercasing so that a null never reaches toLowerCase.
		if (machineInfo == null) {
			throw new IllegalObjectStateException("machine info is null");
		}

		// Lowercasing makes the match case-insensitive, so "OS.NAME=Linux" still selects Linux.
		String lowerCaseMachInfo = machineInfo.toLowerCase();
		// Text with no os.name key at all is an error, whereas an os.name with an unrecognized
		// value falls through to Other.
		if (!lowerCaseMachInfo.contains("os.name")) {
			throw new IllegalObjectStateException("machine info does not contain the os.name");
		}

		// These are plain substring tests with no spaces allowed around '=', and the first one
		// that matches wins; "os.name=Mac OS X" selects Mac OSX, while "os.name = linux" matches
		// no branch and yields Other.
		if (lowerCaseMachInfo.contains("os.name=linux")) {
			return getLinuxType();
		} else if (lowerCaseMachInfo.contains("os.name=windows")
		  || lowerCaseMachInfo.contains("os.name=microsoft windows"))
		{
			return getWindowsType();
		} else if (lowerCaseMachInfo.contains("os.name=solaris")) {
			return getUnixType();
		} else if (lowerCaseMachInfo.contains("os.name=aix")) {
			return getUnixType();
		} else if (lowerCaseMachInfo.contains("os.name=mac")) {
			return getMacOSXType();
		} else {
			return getOtherType();
		}
	}
}
