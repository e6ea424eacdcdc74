package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetricNameValidator {

    /**
     * Each thread gets its own parser, which is never removed and so lives as long as the thread.
     */
    private static ThreadLocal<CallChainParser> invalidMetricNamePattern = new ThreadLocal<CallChainParser>(){
        @Override
        protected CallChainParser initialValue() {
            return new CallChainParser();
        }
    };

    private static class CallChainParser{

        private Pattern toComponentPattern;

        public CallChainParser(){
            // Matches segments such as "To:12|Component:12". Group 1 is the To id and group 2 the
            // Component id.
            toComponentPattern = Pattern.compile("To:([0-9]+)\\|Component:([0-9]+)");
        }

        public List<String> getCalledComponents(String callChain){
            List<String> ids = new ArrayList<>();
            Matcher matcher = toComponentPattern.matcher(callChain);
            //should be a pair of id s for every match
            while (matcher.find()) {
                ids.add(matcher.group(1));  //To: id
                ids.add(matcher.group(2)); //Comp: id
            }
            return ids;
        }

        public boolean isValid(String callChain){
            List<String> calledComponents = getCalledComponents(callChain);
            Iterator<String> itr = calledComponents.iterator();
            // A name with no call chain segment counts as valid here.
            if( calledComponents.isEmpty() ||
                    //if 1 then missing the 'To' component
                    (calledComponents.size()%2 == 1)){
                //either not a call chain or missing a component
                return true;
            }
            // Ids are read two at a time, and every To id must equal its Component id.
            // "To:5|Component:5" passes, while "To:5|Component:7" fails.
            while (itr.hasNext()) {
                String toComp = itr.next();
                String calledComp = itr.next();
                if (!toComp.equals(calledComp)) {
                    //the call chain wants to send "to comp a" but has not yet been called into comp a
                    //so this is not valid
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * @param names input metric names
     * @return the names that are empty, longer than the configured maximum, or contain a mismatched call chain
     */
    public static Set<String> findInvalidMetricNames(Collection<String> names) {
        // The maximum length is read from ControllerFlags for each name, so a changed flag applies
        // on the next call. A null name throws NullPointerException.
        CallChainParser callChainParser = invalidMetricNamePattern.get();
        // The set keeps the input order and reports a duplicate name only once.
        Set<String> invalidNames = new LinkedHashSet<>();
        for (String name : names) {
            if (name.isEmpty() || name.length() > ControllerFlags.getInstance().getMetricNameMaxLength() ||
                    !callChainParser.isValid(name) ) {
                invalidNames.add(name);
            }
        }
        return invalidNames;
    }
}
