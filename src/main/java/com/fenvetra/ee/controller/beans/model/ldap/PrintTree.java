/*
 * Draws LDAPNestedGroup hierarchies as text trees on standard output. print treats groups with no
 * parents as roots. printNode builds each subtree recursively as a list of lines, placing child
 * blocks side by side through merge. addTopLine draws a dash bar across the '|' connectors of the
 * first line. Nothing is printed when no group lacks parents, for example when every group sits in
 * a cycle.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PrintTree {

    static final char SPACE = ' ';

    public void print(List<LDAPNestedGroup> groups) {
        // The list starts as null rather than empty, so merge simply returns the first root's
        // block and the check below can detect that no roots were found.
        LinkedList<String> lines = null;
        for (LDAPNestedGroup group : groups) {
            if (group.getParentGroups().isEmpty()) {
                lines = merge(lines, printNode(group));
            }
        }
        // no root groups, nothing to print
        if (lines == null) {
            return;
        }
        addTopLine(lines);
        for (String line : lines) {
            System.out.println(line);
        }
    }

    private LinkedList<String> printNode(LDAPNestedGroup group) {
        LinkedList<String> result = new LinkedList<String>();
        for (LDAPNestedGroup child : group.getNestedGroups()) {
            result = merge(result, printNode(child));
        }
        addTopLine(result);
        // The name is centred over the children's block. With a block 20 wide and the name
        // "admins" (6 characters), len is (20-6)/2 = 7, giving 7+6+7 = 20 characters. Without
        // children, or when the name is wider, the padding is 1.
        int len = 1;
        String name = group.getName();
        if ((result.size() > 0) && (result.get(0).length() > name.length())) {
            len = (result.get(0).length() - name.length()) / 2;
        }
        String padding = createPadding(len, SPACE);
        name = padding + name + padding;
        // The '|' connector sits in the middle of the name line. For a padded name of 8
        // characters, it gets 4 spaces on each side.
        String headerPadding = createPadding(name.length() / 2, SPACE);
        result.addFirst(name);
        result.addFirst(headerPadding + "|" + headerPadding);
        return result;
    }

    private void addTopLine(LinkedList<String> result) {
        if (!result.isEmpty()) {
            // The bar is drawn only when the first line has at least two '|' characters. For a
            // 10-character line with '|' at 2 and 7, the bar is 2 spaces, then "-", 3 dashes and
            // "-", then 3 spaces, so it keeps the width at 10.
            int start = result.get(0).indexOf('|');
            int end = result.get(0).lastIndexOf('|');
            if (end > start) {
                result.addFirst(createPadding(start, SPACE) + "-" +
                        createPadding(end - start - 2, '-') +
                        "-" + createPadding((result.get(0).length() - end), SPACE));
            }
        }
    }

    /**
     * A null or empty argument makes merge return the other list unchanged. Otherwise rows are
     * joined side by side, and the block with fewer rows always goes on the left, with list1 on
     * the left when the counts are equal. The longer block's extra rows are indented by the width
     * of the shorter block's first row. For example, a 2-row block 5 wide beside a 4-row block
     * gives rows 3 and 4 five leading spaces.
     */
    private LinkedList<String> merge(LinkedList<String> list1, LinkedList<String> list2) {
        if ((list1 != null) && !list1.isEmpty()) {
            if ((list2 != null) && !list2.isEmpty()) {
                LinkedList<String> longer = (list1.size() > list2.size()) ? list1 : list2;
                LinkedList<String> shorter = (list1.size() > list2.size()) ? list2 : list1;
                Iterator<String> longIterator = longer.iterator();
                Iterator<String> shortIterator = shorter.iterator();
                LinkedList<String> result = new LinkedList<String>();
                while (shortIterator.hasNext()) {
                    result.add(shortIterator.next() + longIterator.next());
                }
                String padding = createPadding(shorter.get(0).length(), SPACE);
                while (longIterator.hasNext()) {
                    result.add(padding + longIterator.next());
                }
                return result;
            }
            return list1;
        }
        return list2;
    }

    /**
     * A length of zero or less gives an empty string.
     */
    private String createPadding(int len, char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
