package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for a folder in the metric tree, allows other AMetricTreeItems as children.
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ContainerMetricTreeItem
        extends AMetricTreeItem
{
	/**
	 * Shared zero-length arrays are returned in place of null. A zero-length array cannot be
	 * modified, so one instance serves every caller.
	 */
	public static final String[] EMPTY_STRING_ARRAY = {};
	public static final AMetricTreeItem[] EMPTY_TREEITEM_ARRAY = {};

	/**
	 * These markers make up the pattern syntax read by matches and isExactTextMatch. For example,
	 * "$SW$(abc)" means "starts with abc", and a pattern is only treated as an expression when it
	 * also ends with EXPR_CLOSE.
	 */
	public static final String ALL_ITEMS_EXPRESSION = "*";
	public static final String STARTSWITH_EXPR = "$SW$(";
	public static final String ENDSWITH_EXPR = "$EW$(";
	public static final String CONTAINS_EXPR = "$CT$(";
	public static final String EXPR_CLOSE = ")";

	private AMetricTreeItem[] children;
	/**
	 * These fields are not serialized and are always null after deserialization. Because they are
	 * volatile, a value set by one thread is visible to others without locking.
	 */
	transient volatile private Object extraData;
	transient volatile private Object extraData2;

	public ContainerMetricTreeItem()
	{
	}

	public ContainerMetricTreeItem(String name)
	{
		setName(name);
	}

	protected void shallowCopy(ContainerMetricTreeItem copy)
	{
		super.shallowCopy(copy);
	}

	@Override
	public ContainerMetricTreeItem shallowCopy()
	{
		ContainerMetricTreeItem copy = new ContainerMetricTreeItem();
		shallowCopy(copy);
		return copy;
	}

	/**
	 * Never returns null. When children are present, the internal array itself is returned, so
	 * writing into it changes this item.
	 */
	public AMetricTreeItem[] getChildren()
	{
		return children == null ? EMPTY_TREEITEM_ARRAY : this.children;
	}

	public void setChildren(AMetricTreeItem... children)
	{
		this.children = children;
	}

	/**
	 * A null collection leaves the current children unchanged. The varargs setter differs: it
	 * stores null, and getChildren then reports no children.
	 */
	public void setChildren(Collection<AMetricTreeItem> children)
	{
		if (children == null)
		{
			return;
		}
		this.children = children.toArray(new AMetricTreeItem[children.size()]);
	}

	public Object getExtraData()
	{
		return extraData;
	}

	public void setExtraData(Object extraData)
	{
		this.extraData = extraData;
	}

	public Object getExtraData2()
	{
		return extraData2;
	}

	public void setExtraData2(Object extraData2)
	{
		this.extraData2 = extraData2;
	}

    /**
     * This class always reports no entity definitions. The static getEntityDefinitions collects
     * whatever subclasses return here.
     */
    public EntityDefinition [] getEntityDefinitions() {
        return EntityDefinition.EMPTY_ARRAY;
    }

    /**
     * This always throws for a plain container. Only an override can build an identifier.
     */
    public TransactionFlowItemIdentifier constructTransactionFlowItemIdentifier() throws IllegalObjectStateException {
        throw new IllegalObjectStateException("Unknown metric tree item name: " + this.getName() + " of type:" +this.getClass().getName());
    }

	/**
	 * A null array gives an empty, mutable list. Otherwise the list is a copy, so adding to it or
	 * removing from it does not touch the array.
	 */
	public static ArrayList<AMetricTreeItem> safeGetList(final AMetricTreeItem[] childrenCopyArray)
	{
		ArrayList<AMetricTreeItem> childrenCopy;
		if (childrenCopyArray == null)
		{
			childrenCopy = new ArrayList<AMetricTreeItem>(1);
		}
		else
		{
			childrenCopy = new ArrayList<AMetricTreeItem>(Arrays.asList(childrenCopyArray));
		}
		return childrenCopy;
	}

	/**
	 * Groups paths by their first element and keeps the rest of each path under that key. Example:
	 * {[a,b,c],[a,d],[e]} gives a -> {[b,c],[d]} and e -> {[]}. Empty paths are skipped, and
	 * identical tails collapse into one because the values are sets.
	 */
	public static Map<AMetricTreeItem, Set<List<AMetricTreeItem>>> splitPathsByFirstElement(final Set<List<AMetricTreeItem>> paths)
    {
        final Map<AMetricTreeItem, Set<List<AMetricTreeItem>>> itemVsPathList = new HashMap<AMetricTreeItem, Set<List<AMetricTreeItem>>>();

        for(List<AMetricTreeItem> path : paths) {
            if(path.isEmpty()) {
                continue;
            }
            final Iterator<AMetricTreeItem> iterator = path.iterator();
            final AMetricTreeItem item = iterator.next();
            Set<List<AMetricTreeItem>> pathList = itemVsPathList.get(item);
            if(pathList == null) {
                pathList = new HashSet<List<AMetricTreeItem>>();
                itemVsPathList.put(item, pathList);
            }

            // construct the subpath
            final List<AMetricTreeItem> subPath =  new ArrayList<AMetricTreeItem>(path.size()-1);
            while(iterator.hasNext()) {
                subPath.add(iterator.next());
            }
            pathList.add(subPath);
        }
        return itemVsPathList;
    }

	/**
	 * Returns true if matchString matches the pattern given in input based on following rules:
	 *
	 * 1) If its match to *, then true
	 * 2) If its an exact match, then true
	 * 3) If matchString is the default transaction and input starts with "All Other Traffic - ", then true
	 * 4) If it does not end with ')', then false
	 * 5) If it starts with $SW$( and further input matches matchString at the beginning, then true
	 * 6) If it starts with $EW$( and further input matches matchString at the end, then true
	 * 7) If it starts with $CT$( and further input is contained in matchString, then true
	 *
	 *
	 * @param input The pattern, which can be the string with one of the following formats:
	 * * - represents wildcard
	 * exact-string
	 * $SW$(first-part-of-string) - starts-with 'first-part-of-string'
	 * $EW$(last-part-of-string) - ends-with 'last-part-of-string'
	 * $CT$(contains-middle-part-of-string) - contains 'contains-middle-part-of-string'
	 * @param matchString The string which needs to be matched
	 * @return true on match, false otherwise
	 */
	public static boolean matches(final String input, final String matchString)
	{
		// A null pattern never matches. A null matchString with a non-null pattern throws on the
		// equals call below.
		if (input == null)
		{
			return false;
		}
		if (matchString.equals(input) || isMatchAll(input))
		{
			return true;
		}
		// This check comes before the EXPR_CLOSE check, so an "All Other Traffic - " pattern
		// matches the default transaction even without a closing parenthesis.
		if (matchString.equals("_APPDYNAMICS_DEFAULT_TX_") && input.startsWith("All Other Traffic - "))
		{
			return true;
		}
		if (!input.endsWith(EXPR_CLOSE))
		{
			return false;
		}
		if (input.startsWith(STARTSWITH_EXPR))
		{
			// Example: "$SW$(abc)" loses ")" and then "$SW$(", leaving "abc". An empty body such
			// as "$SW$()" never matches.
			String trimExprClose = input.substring(0, input.length() - EXPR_CLOSE.length());
			String inputString = trimExprClose.substring(STARTSWITH_EXPR.length());
			if (isNonEmpty(inputString) && matchString.startsWith(inputString))
			{
				return true;
			}
		}
		else if (input.startsWith(ENDSWITH_EXPR))
		{
			String trimExprClose = input.substring(0, input.length() - EXPR_CLOSE.length());
			String inputString = trimExprClose.substring(ENDSWITH_EXPR.length());
			if (isNonEmpty(inputString) && matchString.endsWith(inputString))
			{
				return true;
			}
		}
		else if (input.startsWith(CONTAINS_EXPR))
		{
			String trimExprClose = input.substring(0, input.length() - EXPR_CLOSE.length());
			String inputString = trimExprClose.substring(CONTAINS_EXPR.length());
			if (isNonEmpty(inputString) && matchString.contains(inputString))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean isMatchAll(final String input)
	{
		return ALL_ITEMS_EXPRESSION.equals(input);
	}

	/**
	 * Return true if and only if input represents only an exact string i.e. following forms are not acceptable:
	 * * - represents wildcard
	 * All Other Traffic - ... - default transaction
	 * $SW$(first-part-of-string) - starts-with 'first-part-of-string'
	 * $EW$(last-part-of-string) - ends-with 'last-part-of-string'
	 * $CT$(contains-middle-part-of-string) - contains 'contains-middle-part-of-string'
	 * @param input the pattern to check
	 * @return true if exact text, false otherwise
	 */
	public static boolean isExactTextMatch(final String input)
	{
		if (input == null)
		{
			return false;
		}
		if (ALL_ITEMS_EXPRESSION.equals(input))
		{
			return false;
		}
		// Unlike matches, any string with this prefix counts as a pattern, whatever it is later
		// compared with.
		if (input.startsWith("All Other Traffic - "))
		{
			return false;
		}
		// A string that starts with a marker but lacks the closing ")" is still exact text, e.g.
		// "$SW$(abc". A string like "f(x)" without a marker also reaches the final true.
		if (!input.endsWith(EXPR_CLOSE))
		{
			return true;
		}
		if (input.startsWith(STARTSWITH_EXPR))
		{
			return false;
		}
		else if (input.startsWith(ENDSWITH_EXPR))
		{
			return false;
		}
		else if (input.startsWith(CONTAINS_EXPR))
		{
			return false;
		}
		return true;
	}

	public static Set<EntityDefinition> getEntityDefinitions(final List<AMetricTreeItem> items)
	{
		// For empty input the result is an immutable empty set, so callers must not add to it.
		// Items that are not containers, and null definitions, are skipped.
		final Set<EntityDefinition> definitions = items.isEmpty() ? Collections.<EntityDefinition>emptySet() : new HashSet<EntityDefinition>();
		for (final AMetricTreeItem item : items)
		{
			if (item instanceof ContainerMetricTreeItem)
			{
				for(final EntityDefinition def : ((ContainerMetricTreeItem)item).getEntityDefinitions())
				{
					if(def != null)
					{
						definitions.add(def);
					}
				}
			}
		}
		return definitions;
	}

	/**
	 * Returns a new list with pathsSoFar first, then the children in argument order. Neither input
	 * is modified.
	 */
	public static List<String> concatMatchedChildPath(final List<String> pathsSoFar, final String... children)
	{
		final List<String> matchedChildPathSoFar = new ArrayList<String>(pathsSoFar.size() + children.length);
		matchedChildPathSoFar.addAll(pathsSoFar);
		Collections.addAll(matchedChildPathSoFar, children);
		return matchedChildPathSoFar;
	}

	/**
	 * A null string throws here.
	 */
	private static boolean isNonEmpty(final String string)
	{
		return !string.isEmpty();
	}

	/**
	 * The hash depends only on the name. equals also requires the exact same runtime class, so
	 * subclass instances with equal names share a hash but are not equal.
	 */
	@Override
	public int hashCode() {
		return calculateHashCode(ContainerMetricTreeItem.class, getName());
	}

	@Override
	public boolean equals(final Object obj) {

		return this == obj ||
				(obj != null && this.getClass() == obj.getClass() && this.getName().equals(((AMetricTreeItem) obj).getName()));
	}
}
