/*
 * Maps application model objects and a browser string to image references: a component's type
 * name, a node's kind, a diagnostic record's type and a browser description each pick one of the
 * constants declared below. The four static methods share no state and do not call each other.
 * Each one walks an ordered if-else chain in which the first match wins, and falls back to a
 * default. The component and node methods always return one of their constants. The diagnostic
 * method returns its initial string when nothing matches, and the browser method returns a bare
 * name with no directory or file extension.
 */
package com.appdynamics.ui.api.apm.util;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;

@TSCodeGen(exclude = true)
public class UiImageUtil {
	/**
	 * Component icons are relative image paths, one per component type name recognized in
	 * getComponentIcon, with COMPONENT_ICON_OTHER as the fallback for any name not listed.
	 */
	public static final String COMPONENT_ICON_JAVA = "images/iconNavAppServer.png";
	public static final String COMPONENT_ICON_DOT_NET = "images/iconNavAppServerDotNet.png";
	public static final String COMPONENT_ICON_PHP = "images/iconNavAppServerPhp.png";
	public static final String COMPONENT_ICON_NODE_JS = "images/iconNavNodejs.png";
	public static final String COMPONENT_ICON_PYTHON = "images/iconNavAppServerPython.png";
	public static final String COMPONENT_ICON_NATIVE = "images/iconNavAppServerNative.png";
	public static final String COMPONENT_ICON_NATIVE_SDK = "images/iconNavNativeSDK.png";
	public static final String COMPONENT_ICON_NATIVE_DYNAMIC = "images/iconNavNativeDynamic.png";
	public static final String COMPONENT_ICON_NATIVE_WEB_SERVER = "images/iconNavNativeWebServer.png";
	public static final String COMPONENT_ICON_GOLANG_SDK = "images/iconNavGolangSDK.png";
	public static final String COMPONENT_ICON_WMB_AGENT = "images/iconNavWMBAgent.png";
	public static final String COMPONENT_ICON_WEB_SERVER = "images/iconNavWebServer.png";
	public static final String COMPONENT_ICON_LOAD_BALANCER = "images/iconNavLoadBalanceServer.png";
	public static final String COMPONENT_ICON_DB = "images/iconNavDBServer.png";
	public static final String COMPONENT_ICON_MESSAGE_SERVER = "images/iconNavMessageServer.png";
	public static final String COMPONENT_ICON_OTHER = "images/iconNavGeneralServer.png";

	/**
	 * Only NODE_ICON_DOT_NET points to a different image; every other node constant holds the same
	 * path, so getNodeIcon can yield only two distinct images.
	 */
	public static final String NODE_ICON_JAVA = "images/iconNavServer.png";
	public static final String NODE_ICON_DOT_NET = "images/iconNavServerDotNet.png";
	public static final String NODE_ICON_PHP = "images/iconNavServer.png";
	public static final String NODE_ICON_NODEJS = "images/iconNavServer.png";
	public static final String NODE_ICON_PYTHON = "images/iconNavServer.png";
	public static final String NODE_ICON_NATIVE = "images/iconNavServer.png";
	public static final String NODE_ICON_NATIVE_SDK = "images/iconNavServer.png";
	public static final String NODE_ICON_NATIVE_DYNAMIC = "images/iconNavServer.png";
	public static final String NODE_ICON_NATIVE_WEB_SERVER = "images/iconNavServer.png";
	public static final String NODE_ICON_GOLANG_SDK = "images/iconNavServer.png";
	public static final String NODE_ICON_WMB_AGENT = "images/iconNavServer.png";

	/**
	 * Icons for diagnostic data types, chosen by getAddIcon; these are SVG files under an eum
	 * subdirectory, unlike the PNG component and node icons.
	 */
	public static final String ADD_TYPE_AJAX = "images/eum/eum_ajax.svg";
	public static final String ADD_TYPE_PAGE = "images/eum/eum_page.svg";
	public static final String ADD_TYPE_IFRAME = "images/eum/eum_iframe.svg";
	public static final String ADD_TYPE_VIRTUAL_PAGE = "images/eum/eum_vpage.svg";

	/**
	 * Browser values are bare names rather than paths, and getBrowserIcon selects them by
	 * substring match.
	 */
	public static final String BROWSER_ICON_CHROME = "iconBrowserChrome";
	public static final String BROWSER_ICON_OPERA = "iconBrowserOpera";
	public static final String BROWSER_ICON_NETSCAPE = "iconBrowserNetscape";
	public static final String BROWSER_ICON_FIREFOX = "iconBrowserFirefox";
	public static final String BROWSER_ICON_SAFARI = "iconBrowserSafari";
	public static final String BROWSER_ICON_IE = "iconBrowserIE";
	public static final String BROWSER_ICON_OTHER = "iconBrowserOther";

	/**
	 * Get the icon for a component.
	 * @param component
	 * @return
	 */
	public static String getComponentIcon(ApplicationComponent component) {
		// Starts at the generic icon; every branch of the chain below assigns, including the final
		// else.
		String iconSource = COMPONENT_ICON_OTHER;

		// Matching is exact and case-sensitive on the component type's name, which is fetched
		// again for every test, so component and its type must both be non-null or the first test
		// throws. Example: a type named "Python Server" fails the first eight tests and returns
		// COMPONENT_ICON_PYTHON, while "python server" falls through to COMPONENT_ICON_OTHER.
		if (component.getComponentType().getName()
				.equals("Application Server")) {
			iconSource = COMPONENT_ICON_JAVA;
		} else if (component.getComponentType().getName()
				.equals(".NET Application Server")) {
			iconSource = COMPONENT_ICON_DOT_NET;
		} else if (component.getComponentType().getName()
				.equals("Web Server Tier")) {
			iconSource = COMPONENT_ICON_WEB_SERVER;
		} else if (component.getComponentType().getName()
				.equals("Messaging Server")) {
			iconSource = COMPONENT_ICON_MESSAGE_SERVER;
		} else if (component.getComponentType().getName()
				.equals("Load Balancer")) {
			iconSource = COMPONENT_ICON_LOAD_BALANCER;
		} else if (component.getComponentType().getName()
				.equals("Database Server")) {
			iconSource = COMPONENT_ICON_DB;
		} else if (component.getComponentType().getName()
				.equals("PHP Application Server")) {
			iconSource = COMPONENT_ICON_PHP;
		} else if (component.getComponentType().getName()
				.equals("Node.JS Server")) {
			iconSource = COMPONENT_ICON_NODE_JS;
		} else if (component.getComponentType().getName()
				.equals("Python Server")) {
			iconSource = COMPONENT_ICON_PYTHON;
		} else if (component.getComponentType().getName()
				.equals("Native Server")) {
			iconSource = COMPONENT_ICON_NATIVE;
		} else if (component.getComponentType().getName()
				.equals("C/C++ SDK")) {
			iconSource = COMPONENT_ICON_NATIVE_SDK;
		} else if (component.getComponentType().getName()
				.equals("C/C++ Dynamic")) {
			iconSource = COMPONENT_ICON_NATIVE_DYNAMIC;
		} else if (component.getComponentType().getName()
				.equals("Web Server")) {
			// Plain "Web Server" gets the native web server icon; "Web Server Tier" is a separate
			// name tested earlier that maps to COMPONENT_ICON_WEB_SERVER, and equals never matches
			// one for the other.
			iconSource = COMPONENT_ICON_NATIVE_WEB_SERVER;
		} else if (component.getComponentType().getName()
				.equals("Golang SDK")) {
			iconSource = COMPONENT_ICON_GOLANG_SDK;
		} else if (component.getComponentType().getName()
				.equals("WMB Agent")) {
			iconSource = COMPONENT_ICON_WMB_AGENT;
		} else {
			iconSource = COMPONENT_ICON_OTHER;
		}

		return iconSource;
	}
	/**
	 * Get the icon for a node.
	 * @param node
	 * @return
	 */
	public static String getNodeIcon(ApplicationComponentNode node) {
		// The starting value is the Java node icon, which is also what a node matching none of the
		// predicates receives.
		String iconSource = NODE_ICON_JAVA;

		// The ApplicationComponentUtil predicates are tried in this order and the first true one
		// decides, so a node that satisfies several gets the earliest branch.
		if (ApplicationComponentUtil.isNodeJava(node)) {
			iconSource = NODE_ICON_JAVA;
		} else if (ApplicationComponentUtil.isNodeDotNet(node)) {
			iconSource = NODE_ICON_DOT_NET;
		} else if (ApplicationComponentUtil.isNodePHP(node)) {
			iconSource = NODE_ICON_PHP;
		} else if (ApplicationComponentUtil.isNodeNodeJS(node)) {
			iconSource = NODE_ICON_NODEJS;
		} else if (ApplicationComponentUtil.isNodePython(node)) {
			iconSource = NODE_ICON_PYTHON;
		} else if (ApplicationComponentUtil.isNodeNative(node)) {
			iconSource = NODE_ICON_NATIVE;
		} else if (ApplicationComponentUtil.isNodeNativeSDK(node)) {
			iconSource = NODE_ICON_NATIVE_SDK;
		} else if (ApplicationComponentUtil.isNodeNativeDynamic(node)) {
			iconSource = NODE_ICON_NATIVE_DYNAMIC;
		}  else if (ApplicationComponentUtil.isNodeNativeWebServer(node)) {
			iconSource = NODE_ICON_NATIVE_WEB_SERVER;
		} else if (ApplicationComponentUtil.isNodeGolangSDK(node)) {
			iconSource = NODE_ICON_GOLANG_SDK;
		} else if (ApplicationComponentUtil.isNodeWMBAgent(node)) {
			iconSource = NODE_ICON_WMB_AGENT;
		}
		return iconSource;
	}
	/**
	 * Get the icon for an add
	 * @param add
	 * @return
	 */
	public static String getAddIcon(ApplicationDiagnosticData add){
		// This initial value is returned unchanged when add is null or when its diagnostic type is
		// none of the four listed below.
		String icon ="";
		if( null != add ){	
			// The type is read before each comparison and equals is invoked on it, so it must be
			// non-null whenever add is.
			if(add.getDiagnosticType().equals(ApplicationDiagnosticDataType.AJAX_REQUEST)){
				icon = ADD_TYPE_AJAX;
			}else if(add.getDiagnosticType().equals(ApplicationDiagnosticDataType.IFRAME)){
				icon = ADD_TYPE_IFRAME;
			}else if(add.getDiagnosticType().equals(ApplicationDiagnosticDataType.BASE_PAGE)){
				icon = ADD_TYPE_PAGE;
			}else if(add.getDiagnosticType().equals(ApplicationDiagnosticDataType.VIRTUAL_PAGE)){
				icon = ADD_TYPE_VIRTUAL_PAGE;
			}		
		}
		return icon;
	}
	/**
	 * Get the icon for a browser.
	 * @param browserType
	 * @return
	 */
	public static String getBrowserIcon(String browserType) {
		// Tests are case-sensitive substring searches in fixed order, so order decides strings
		// naming several browsers. For example, "Chrome Safari" contains both words but returns
		// BROWSER_ICON_CHROME, because Chrome is tested before Safari. browserType must be
		// non-null, since indexOf is called on it directly.
		if(browserType.indexOf("Opera")>-1) {
			return BROWSER_ICON_OPERA;
		}else if(browserType.indexOf("Netscape")>-1) {
			return BROWSER_ICON_NETSCAPE;
		}else if(browserType.indexOf("Firefox")>-1){
			return BROWSER_ICON_FIREFOX;
		}else if(browserType.indexOf("Chrome")>-1){
			return BROWSER_ICON_CHROME;
		}else if(browserType.indexOf("Safari")>-1){
			return BROWSER_ICON_SAFARI;
		}else if(browserType.indexOf("Internet Explorer")>-1){
			return BROWSER_ICON_IE;
		}else {
			// Any string containing none of the six words lands here.
			return BROWSER_ICON_OTHER;
		}
	}	
	
}
