/*
 * Singleton MySQL diagnostic hook that drains a queue of SQL strings and gathers diagnostics for
 * each. Every query is run through EXPLAIN on one statement carrying the given timeout; with info
 * logging on, each union branch lacking an order by clause also runs with procedure analyse.
 * Non-null results from SqlDiagnostics.executeQuery go to the caller's output list, and the
 * statement is closed in every case.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.util.logging.ILogger;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;

public enum MySqlDiagnosticHook implements SqlDiagnostics.DiagnosticHook
	{
		INSTANCE;

	    private static final Pattern REGEX_UNION = Pattern.compile("\\sunion\\s", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
	    private static final Pattern REGEX_ORDER_BY = Pattern.compile("\\sorder(\\s)+by\\s", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

	    @Override
        public void performDiagnosis(ILogger logger, Connection connection, int queryTimeoutSecs, Deque<String> inputSqls, List<String> output)
	    {
	        Statement stmt = null;
	        try {
	            stmt = connection.createStatement();
	            stmt.setQueryTimeout(queryTimeoutSecs);
	            while (!inputSqls.isEmpty()) {
	                // remove consumes the caller's deque, so it is empty after a run that ends
	                // without error.
	                String sql = inputSqls.remove();

	                String explainSql = String.format("explain%n%s", sql);
	                String result = SqlDiagnostics.executeQuery(logger, stmt, explainSql);
	                if (result!=null) {
	                	output.add(result);
	                }
	                
	                if (logger.isInfoEnabled()) {
    	                // Splits on the word union with whitespace on both sides, in any case;
    	                // "select a from t UNION select b from u" yields two parts.
    	                String[] array = REGEX_UNION.split(sql);
    	                for (String sqlPart : array)
    					{
                            // Skip 'procedure analyse' for parts containing "order by"
                            if (!REGEX_ORDER_BY.matcher(sqlPart).find())
                            {
                            	
        	                    String analyzeSql = String.format("%s%nprocedure analyse(1, 768)", sqlPart);
        	                    result = SqlDiagnostics.executeQuery(logger, stmt, analyzeSql);
        	                    if (result!=null) {
        		                    output.add(result);
        	                    }
                            }
                            else
                            {
                                logger.info("Skipping 'procedure analyse' on query as it contains 'order by': "+SqlDiagnostics.CR_LF+sqlPart);
                            }
    					}
	                }
	            }
	        } catch (Exception e) {
	            // Any exception stops the loop; the deque then holds only queries not yet taken,
	            // so the failing one is absent from this message.
	            logger.warn("Error occurred while attempting to diagnose SQL queries:" + SqlDiagnostics.CR_LF + inputSqls, e);
			} finally {
				PerfDataUtils.close(stmt, null);
	        }
	    }
	}
