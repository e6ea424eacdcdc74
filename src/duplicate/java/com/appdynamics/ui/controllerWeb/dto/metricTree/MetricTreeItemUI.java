/*
 * Converts a metric tree from the controller API into a parallel tree of MetricTreeItemUI nodes,
 * each with a display name, an icon path and child nodes. The constructor picks a setup method by
 * whether the source item is a container or a leaf. Container setup builds one child node per
 * source child and passes the sim-entity flag down, so the whole subtree is converted eagerly
 * during construction. setupIcon chooses an icon by the item's concrete subtype, using two lazily
 * built static maps that all instances share. Nothing in the conversion sets metricPath; only its
 * setter does.
 */
package com.appdynamics.ui.controllerWeb.dto.metricTree;

import com.appdynamics.metricbrowser.impl.RootContainerMetricTreeItem;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.util.BusinessTransactionUtil;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.BusinessTransactionGroupMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.BusinessTransactionMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ExitCallMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.LeafMetricTreeItem;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricTreeItemUI {

	private String name;

	/**
	 * For a container this holds one node per source child, in source order. For a leaf it is an
	 * empty array rather than null. It stays null only when the constructor ran neither setup.
	 */
	private MetricTreeItemUI[] children;

	private MetricTreeRootType metricTreeRootType;

	private long metricId;

	private EntityType type;

	private long entityId;

	private String metricPath;

	private String iconPath;

	private boolean hasChildren;

	/**
	 * Filled on the first call to its getter and reused afterwards; callers receive this shared
	 * map itself, not a copy.
	 */
	private static HashMap<String, String> TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP;

	private static HashMap<String, String> COMPONENT_TYPE_ICON_MAP;

	public MetricTreeItemUI(AMetricTreeItem item) {
		this(item, false);
	}

	/**
	 * If item is neither a ContainerMetricTreeItem nor a LeafMetricTreeItem, or is null, no setup
	 * runs. Every field then keeps its default: null name, children and iconPath, and hasChildren
	 * false.
	 */
	public MetricTreeItemUI(AMetricTreeItem item, boolean isSimEntity) {
		if (item instanceof ContainerMetricTreeItem) {
			setup((ContainerMetricTreeItem) item, isSimEntity);
		} else if (item instanceof LeafMetricTreeItem) {
			setup((LeafMetricTreeItem) item);
		}
	}

	/**
	 * Keys are entry-point type names. A type with no entry makes get return null, so setupIcon
	 * leaves such a business transaction with a null iconPath.
	 */
	public static HashMap<String, String> getTransactionEntryPointTypeIconMap() {
		if (TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP == null) {
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP = new HashMap<String, String>();
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("ASP_DOTNET", "/images/btTypes/bt_servlet_dotnet.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("ASP_DOTNET_WEB_SERVICE", "/images/btTypes/bt_exitcall_webservice_dotnet.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("BINARY_REMOTING", "/images/btTypes/bt_binaryRemoting.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("DOTNET_JMS", "/images/btTypes/bt_jms.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("DOTNET_REMOTING", "/images/btTypes/bt_dotnet_remoting.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("EJB", "/images/btTypes/bt_ejb.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("JMS", "/images/btTypes/bt_jms.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("PHP_DRUPAL", "/images/btTypes/btPhpDrupal.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("PHP_MVC", "/images/btTypes/btPhpMVC.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("PHP_WEB", "/images/tierTypes/php.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("PHP_WORDPRESS", "/images/btTypes/btPhpWordpress.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("POCO", "/images/btTypes/bt_poco.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("POJO", "/images/btTypes/bt_pojo.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("SERVLET", "/images/btTypes/bt_servlet.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("SPRING_BEAN", "/images/btTypes/bt_springbean.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("STRUTS_ACTION", "/images/btTypes/bt_struts.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("WCF", "/images/btTypes/bt_dotnet_WCF.svg");
			TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP.put("WEB_SERVICE", "/images/btTypes/bt_webService.svg");
		}
		return TRANSACTION_ENTRY_POINT_TYPE_ICON_MAP;
	}

	/**
	 * Keys are component type display strings, and several share one icon; for example, "Web
	 * Server Tier", "Web Server" and "Native Server" all map to WebServers.svg.
	 */
	public static HashMap<String, String> getComponentTypeIconMap() {
		if (COMPONENT_TYPE_ICON_MAP == null) {
			COMPONENT_TYPE_ICON_MAP = new HashMap<String, String>();
			COMPONENT_TYPE_ICON_MAP.put("Application Server", "/images/tierTypes/Java.svg");
			COMPONENT_TYPE_ICON_MAP.put("Database Server", "/images/tierTypes/databaseServers.svg");
			COMPONENT_TYPE_ICON_MAP.put("Messaging Server", "/images/tierTypes/messagingServers.svg");
			COMPONENT_TYPE_ICON_MAP.put("Load Balancer", "/images/tierTypes/loadBalancer.svg");
			COMPONENT_TYPE_ICON_MAP.put("Other", "/images/tierTypes/other.svg");
			COMPONENT_TYPE_ICON_MAP.put("Web Server Tier", "/images/tierTypes/WebServers.svg");
			COMPONENT_TYPE_ICON_MAP.put("Web Server", "/images/tierTypes/WebServers.svg");
			COMPONENT_TYPE_ICON_MAP.put(".NET Application Server", "/images/tierTypes/dot_net.svg");
			COMPONENT_TYPE_ICON_MAP.put("PHP Application Server", "/images/tierTypes/php.svg");
			COMPONENT_TYPE_ICON_MAP.put("Node.JS Server", "/images/tierTypes/node_js.svg");
			COMPONENT_TYPE_ICON_MAP.put("Python Server", "/images/tierTypes/python.svg");
			COMPONENT_TYPE_ICON_MAP.put("Native Server", "/images/tierTypes/WebServers.svg");
			COMPONENT_TYPE_ICON_MAP.put("C/C++ SDK", "/images/tierTypes/native.svg");
			COMPONENT_TYPE_ICON_MAP.put("Golang SDK", "/images/tierTypes/Golang.svg");
			COMPONENT_TYPE_ICON_MAP.put("WMB Agent", "/images/tierTypes/wmb.svg");
			COMPONENT_TYPE_ICON_MAP.put("C/C++ Dynamic", "/images/tierTypes/native.svg");
		}
		return COMPONENT_TYPE_ICON_MAP;
	}

	public void setup(ContainerMetricTreeItem item, boolean isSimEntity) {
		// An overflow business transaction is shown as "All Other Traffic" instead of its own
		// name.
		if (item instanceof BusinessTransactionMetricTreeItem && BusinessTransactionUtil.isOverflowBT(item.getName())) {
			setName("All Other Traffic");
		} else {
			setName(item.getName());
		}

		// The upcast to Object lets this check and cast compile whatever the relation between
		// RootContainerMetricTreeItem and ContainerMetricTreeItem. Only root items get a
		// metricTreeRootType; the rest keep null.
		if ((Object) item instanceof RootContainerMetricTreeItem) {
			setMetricTreeRootType(((RootContainerMetricTreeItem) (Object) item).getType());
		}
		// Sized from the source child count, so a container with no children gets an empty array.
		MetricTreeItemUI[] children = new MetricTreeItemUI[item.getChildren().length];

		for (int i = 0; i < item.getChildren().length; i++) {
			// Recursion: each child goes through the dispatching constructor, which may call this
			// method again for nested containers.
			children[i] = new MetricTreeItemUI(item.getChildren()[i], isSimEntity);
		}

		setChildren(children);
		// Set to true for every container, even one with zero children, so a UI can treat it as
		// expandable before its contents are known.
		setHasChildren(true);
		setupIcon(item, isSimEntity);
	}

	/**
	 * A leaf copies its entity id, metric id and entity type. It never receives a root type, and
	 * its icon is always chosen with isSimEntity false.
	 */
	public void setup(LeafMetricTreeItem item) {
		setName(item.getName());
		setChildren(new MetricTreeItemUI[0]);
		setEntityId(item.getEntityId());
		setMetricId(item.getMetricId());
		setType(item.getType());
		setHasChildren(false);
		setupIcon(item, false);
	}

	/**
	 * The order of the instanceof checks matters. The specific subtypes come before the generic
	 * LeafMetricTreeItem and ContainerMetricTreeItem fallbacks. A
	 * BusinessTransactionMetricTreeItem can arrive here as a container (see setup), and testing it
	 * first gives it its entry-point icon instead of the folder icon.
	 */
	public void setupIcon(AMetricTreeItem item, boolean isSimEntity) {
		String iconPath = null;
		if (item instanceof BusinessTransactionMetricTreeItem) {
			BusinessTransactionMetricTreeItem btmti = (BusinessTransactionMetricTreeItem) item;
			iconPath = getTransactionEntryPointTypeIconMap().get(btmti.getEntryPointType());
		} else if (item instanceof BusinessTransactionGroupMetricTreeItem) {
			iconPath = "/images/btTypes/bt_group.svg";
		} else if (item instanceof ApplicationDiagnosticDataMetricTreeItem) {
			ApplicationDiagnosticDataMetricTreeItem addmti = (ApplicationDiagnosticDataMetricTreeItem) item;
			// Compared by identity against each listed diagnostic type. Any other type, including
			// null, falls through to the errors icon.
			if (addmti.getType() == ApplicationDiagnosticDataType.THREAD_TASK) {
				iconPath = "/images/thread.svg";
			} else if (addmti.getType() == ApplicationDiagnosticDataType.AJAX_REQUEST) {
				iconPath = "/images/eum/eum_ajax.svg";
			} else if (addmti.getType() == ApplicationDiagnosticDataType.BASE_PAGE) {
				iconPath = "/images/eum/eum_page.svg";
			} else if (addmti.getType() == ApplicationDiagnosticDataType.IFRAME) {
				iconPath = "/images/eum/eum_iframe.svg";
			} else if (addmti.getType() == ApplicationDiagnosticDataType.SYNTH_JOB_REF) {
				iconPath = "/images/eum/synthetic.svg";
			} else if (addmti.getType() == ApplicationDiagnosticDataType.VIRTUAL_PAGE) {
				iconPath = "/images/eum/eum_vpage.svg";
			} else if (addmti.getType() == ApplicationDiagnosticDataType.SERVICE_ENDPOINT) {
				iconPath = "/images/leftNav/serviceEndpoints_gray.svg";
			} else if (addmti.getType() == ApplicationDiagnosticDataType.MOBILE_REQUEST) {
				iconPath = "/images/leftNav/network_request_gray.svg";
			} else {
				iconPath = "/images/iconNavErrors.svg";
			}
		} else if (item instanceof ApplicationComponentMetricTreeItem) {
			ApplicationComponentMetricTreeItem acmti = (ApplicationComponentMetricTreeItem) item;
			// A null component type skips both branches and leaves iconPath null, even for sim
			// entities.
			if (acmti.getType() != null) {
				String componentType = acmti.getType();
				// For sim entities the component type is ignored: any non-null type gets the
				// general-object icon.
				if (!isSimEntity) {
					// A component type missing from the map gives a null iconPath.
					iconPath = getComponentTypeIconMap().get(componentType);
				} else {
					iconPath = "/images/btTypes/generalObject.svg";
				}
			}
		} else if (item instanceof ExitCallMetricTreeItem) {
			iconPath = "/images/callOutgoing.svg";
		} else if (item instanceof LeafMetricTreeItem) {
			iconPath = "/images/metricBrowser/metric_icon.svg";
		} else if (item instanceof ContainerMetricTreeItem) {
			iconPath = "/images/metricBrowser/metric_tree_folder.svg";
		} else {
			// Gives the same folder icon as a container, so any other AMetricTreeItem subtype is
			// drawn as a folder.
			iconPath = "/images/metricBrowser/metric_tree_folder.svg";
		}
		// May be null for the unmapped business transaction and component cases above.
		setIconPath(iconPath);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MetricTreeItemUI[] getChildren() {
		return children;
	}

	public void setChildren(MetricTreeItemUI[] children) {
		this.children = children;
	}

	public MetricTreeRootType getMetricTreeRootType() {
		return metricTreeRootType;
	}

	public void setMetricTreeRootType(MetricTreeRootType metricTreeRootType) {
		this.metricTreeRootType = metricTreeRootType;
	}

	public long getMetricId() {
		return metricId;
	}

	public void setMetricId(long metricId) {
		this.metricId = metricId;
	}

	public EntityType getType() {
		return type;
	}

	public void setType(EntityType type) {
		this.type = type;
	}

	public long getEntityId() {
		return entityId;
	}

	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

	/**
	 * Reflects the flag set during setup: true for every container node, false for leaves and for
	 * items that matched neither setup.
	 */
	public boolean isHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getMetricPath() {
		return metricPath;
	}

	/**
	 * The only way metricPath is set; the conversion from AMetricTreeItem leaves it null.
	 */
	public void setMetricPath(String metricPath) {
		this.metricPath = metricPath;
	}
}
