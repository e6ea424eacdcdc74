/*
 * Stores and reads the lifecycle of PII-deletion jobs as pii_delete_job rows, one per job id and
 * status. The status-0 row holds the job itself as JSON, and later rows hold status-specific data
 * in their description column. A job's current status is its row with the highest status, found by
 * the self anti-join used in getJobs and clear. Jobs added in this process are also cached in
 * memory, and get reads that cache before the database until remove drops them. queryRange and
 * delete run statements from a QueryTokenizer, and delete and clear record their outcome as new
 * status rows.
 */
package com.appdynamics.controller.piidelete;

import com.appdynamics.controller.piidelete.builder.QueryTokenizer;
import com.appdynamics.controller.piidelete.dto.Error;
import com.appdynamics.controller.piidelete.dto.Job;
import com.appdynamics.controller.piidelete.dto.Job.Range;
import com.appdynamics.controller.piidelete.dto.Job.Result;
import com.appdynamics.controller.piidelete.dto.Job.Status;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.sql.DataSource;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.util.StringColumnMapper;

public class Jobs {

	private static final String SQL_ERROR = "sql error";
	private static final int FETCH_SIZE = 100;

	private Jobs() {
	}

	/**
	 * Live jobs of this process, keyed by id; concurrent because separate requests add, read and
	 * remove entries.
	 */
	private static final Map<UUID, Job> runningJobs = new ConcurrentHashMap<>();

	public static void add(Job job, String user, DataSource ds) {
		try (Handle handle = new DBI(ds).open()) {
			int val = handle.insert(
					"INSERT INTO pii_delete_job (id, status, user, description) VALUES (?, ?, ?, ?)",
					job.getId().toString(), job.getStatus().get().ordinal(), user, toString(job));
			if (val <= 0) {
				throw new WebApplicationException(
						Response.serverError().entity(new Error("not inserted", null)).build());
			}
			// The job is cached only after the insert reports a row, so a failed insert leaves no
			// in-memory entry.
			runningJobs.put(job.getId(), job);
		}
	}

	private static String toString(Object job) {
		try {
			// The JSON written here is what getJobs and get later parse back as a Job or Range.
			return new ObjectMapper().writeValueAsString(job);
		} catch (JsonProcessingException e) {
			throw new WebApplicationException(e);
		}
	}

	// Applies the status-specific data stored in the description column; malformed values are ignored
	private static void setExtra(Status status, Job job, String val) {
		if (StringUtils.isNotEmpty(val)) {
			try {
				switch (status) {
				case STOPPED:
					job.setRange(new ObjectMapper().readValue(val, Range.class));
					break;
				case DELETED:
					String[] splits = val.split(",");
					if (splits.length == 2) {
						// Reads the "matched,rows" text written by delete, e.g. "120,118" becomes
						// Result(120, 118); text without exactly one comma is skipped.
						job.setResult(new Result(Integer.parseInt(splits[0]), Integer.parseInt(splits[1])));
					}
					break;
				default:
					break;
				}
			} catch(Exception ex) {
				
			}
		}
	}

	public static List<Job> getJobs(int limit, DataSource ds) {
		List<Job> jobs = new ArrayList<>();
		try (Handle handle = new DBI(ds).open()) {
			// PJ1 is each job's newest status row, since no PJ2 row with a higher status exists
			// for it, and PJ3 is that job's status-0 row carrying the JSON; the newest jobs come
			// first.
			List<Map<String, Object>> rows = handle.createQuery(
					"SELECT PJ3.description AS query, PJ1.description AS val, PJ1.ts_ms, PJ1.status FROM pii_delete_job PJ1 JOIN pii_delete_job PJ3 ON PJ3.id = PJ1.id AND PJ3.status = 0 LEFT JOIN pii_delete_job PJ2 ON PJ2.id = PJ1.id AND PJ2.status > PJ1.status WHERE PJ2.status IS NULL ORDER BY ts_ms DESC LIMIT " + limit).list();
			for (Map<String, Object> row : rows) {
				try {
					Job job = new ObjectMapper().readValue((String) row.get("query"), Job.class);
					job.getStatus().set(Status.values()[(int) row.get("status")]);
					setExtra(job.getStatus().get(), job, (String) row.get("val"));
					jobs.add(job);
				} catch (Exception ex) {
					// One unreadable row fails the whole listing with a server error.
					throw new WebApplicationException(
							Response.serverError().entity(new Error("failed to load jobs", ex)).build());
				}
			}
		}
		return jobs;
	}

	public static Job get(UUID jobId, DataSource ds) {
		Job job = runningJobs.get(jobId);
		if (job != null) {
			return job;
		}
		// Jobs not cached are rebuilt from their status rows in ascending status order.
		try (Handle handle = new DBI(ds).open()) {
			List<Map<String, Object>> rows = handle.createQuery(
					"SELECT status, description FROM pii_delete_job WHERE id = :id ORDER BY status").bind("id", jobId.toString())
					.list();
			if (rows.isEmpty()) {
				return null;
			}
			for (int i = 0, sz = rows.size(); i < sz; i++) {
				Status status = Status.values()[(int) rows.get(i).get("status")];
				if (i == 0) {
					// The lowest-status row is assumed to hold the job JSON; for rows with
					// statuses 0, STOPPED and DELETED the job comes from row 0, takes its range
					// from the STOPPED row and its result from the DELETED row, and ends with
					// status DELETED.
					job = new ObjectMapper().readValue((String) rows.get(i).get("description"), Job.class);
				} else if (i == sz - 1 && job != null) {
					job.getStatus().set(status);
				}
				if (job != null) {
					setExtra(status, job, (String) rows.get(i).get("description"));
				}
			}
			if (job != null && job.getStatus().get() != Status.DELETED) {
				// Until the job is DELETED, the result shows how many item rows the job currently
				// has, with 0 as the second count.
				String cnt = handle.createQuery("SELECT COUNT(*) FROM pii_delete_job_item WHERE job_id = :id").bind("id", jobId.toString())
						.map(StringColumnMapper.INSTANCE).first();
				job.setResult(new Result(Long.parseLong(cnt), 0));
			}
			return job;
		} catch (Exception ex) {
			throw new WebApplicationException(Response.serverError().entity(new Error(SQL_ERROR, ex)).build());
		}
	}

	public static boolean clear(UUID jobId, String user, DataSource ds) {
		try (Handle handle = new DBI(ds).open()) {
			// Adds a CLEARED row only when the job's newest status is STOPPED, which the HAVING
			// clause checks; the row's description starts as that old status. A result of 0 means
			// the job was not in that state.
			int result = handle.update(String.format("INSERT INTO pii_delete_job (id, status, user, description) SELECT PJ1.id, %d, ?, PJ1.status as OLD_STATUS FROM pii_delete_job PJ1 JOIN pii_delete_job PJ3 ON PJ3.id = PJ1.id AND PJ3.status = %d LEFT JOIN pii_delete_job PJ2 ON PJ2.id = PJ1.id AND PJ2.status > PJ1.status WHERE PJ2.status IS NULL AND PJ1.id = '%s' HAVING OLD_STATUS = %d", 
					Status.CLEARED.ordinal(), Status.QUERY.ordinal(), jobId.toString(), Status.STOPPED.ordinal()), user);
			if (result == 0) {
				return false;
			}
			result += handle.update(String.format("DELETE PJI FROM pii_delete_job_item PJI JOIN pii_delete_job PJ ON PJ.id = PJI.job_id WHERE PJ.id = '%s' AND PJ.status = %d", 
					jobId.toString(), Status.CLEARED.ordinal()));
			// ROW_COUNT() gives the rows changed by the previous statement on this connection, so
			// this must run directly after the DELETE above to store how many item rows were
			// removed.
			result += handle.update(String.format("UPDATE pii_delete_job SET description = ROW_COUNT() WHERE id = '%s' and status = %d", 
					jobId.toString(), Status.CLEARED.ordinal()));
			return result > 0;
		} catch (Exception ex) {
			throw new WebApplicationException(Response.serverError().entity(new Error(SQL_ERROR, ex)).build());
		}
	}

	public static void remove(UUID jobId) {
		runningJobs.remove(jobId);
	}

	public static Collection<Job> list() {
		return runningJobs.values();
	}

	public static void queryRange(QueryTokenizer query, Range range, DataSource ds) {
		try (Handle handle = new DBI(ds).open()) {
			// Both statements take the range start and end as their two positional parameters.
			handle.execute(query.regular(), range.getStart(), range.getEnd());
			handle.execute(query.archive(), range.getStart(), range.getEnd());			
		}
	}

	public static int delete(QueryTokenizer query, UUID jobId, String user, DataSource ds) {
		try (Handle handle = new DBI(ds).open()) {
			// Counted before the deletes run, so this is the number of items matched before
			// deletion.
			String matched = handle.createQuery("SELECT count(*) FROM pii_delete_job_item WHERE job_id = :jobId").
					bind("jobId", jobId.toString()).
					map(StringColumnMapper.INSTANCE).first();
			int rows = handle.update(query.regular());
			rows += handle.update(query.archive());
			// The DELETED row is copied from the job's STOPPED row, so nothing is recorded unless
			// the job was stopped; the deleted row count is returned either way.
			handle.insert(String.format(
					"INSERT INTO pii_delete_job (id, status, user, description) SELECT id, %d, ?, ? FROM pii_delete_job WHERE id = '%s' AND status = %d",  
					Status.DELETED.ordinal(),
					jobId.toString(),
					Status.STOPPED.ordinal()),
					user,
					matched + "," + rows);
			return rows;
		}		
	}

	public static boolean update(UUID jobId, Status status, String user, Range range, DataSource ds) {
		try (Handle handle = new DBI(ds).open()) {
			// A job without a status-0 row gets no new row, and the call returns false.
			int val = handle.insert(
					"INSERT INTO pii_delete_job (id, status, user, description) SELECT id, ?, ?, ? FROM pii_delete_job WHERE id = ? AND status = 0",
					status.ordinal(), user, range == null ? null : toString(range), jobId.toString());
			return val > 0;
		} catch (Exception ex) {
			throw new WebApplicationException(Response.serverError().entity(new Error(SQL_ERROR, ex)).build());
		}
	}

	public static String report(String query, UUID jobId, String regex, DataSource ds) {
		StringWriter sw = new StringWriter();
		Pattern pattern = Pattern.compile(regex);
		try (Handle handle = new DBI(ds).open()) {
			// The caller's query must bind :jobId and may use :regex, and each row needs an id
			// column that reads as a long.
			List<Map<String, Object>> rows = handle.createQuery(query).setFetchSize(FETCH_SIZE).bind("jobId", jobId.toString()).bind("regex", regex).list();
			for(Map<String,Object> row : rows) {
				long id = (long)row.get("id");
				final String guid = (String)row.get("guid");
				String matched = "";
				// Columns are scanned in the row map's order, and the first string column holding
				// a matching line supplies the text.
				for(Map.Entry<String,Object> col : row.entrySet()) {
					Object val = col.getValue();
					if (val instanceof String && StringUtils.isNotEmpty((String)val)) {
						matched = matchLine(pattern, (String)val);
					}
					if (matched.length() > 0) {
						break;
					}
				}
				if (StringUtils.isEmpty(guid)) {
					// Writes a CSV line, for example id 7 with no guid and a column "a\nfoo@x"
					// matched by ".*@.*" gives "7,foo@x"; rows with no match still get a line with
					// an empty last field.
					sw.write(String.format("%d,%s%n", id, matched));
				} else {
					sw.write(String.format("%d,%s,%s%n", id, guid, matched));
				}
			}
		}
		return sw.toString();
	}

	private static String matchLine(Pattern regex, String col) {
		String matched = "";
		try (BufferedReader br = new BufferedReader(new StringReader(col))) {
			for (String line; (line = br.readLine()) != null;) {
				// matches() needs the whole line to fit the pattern, not just part of it.
				if (regex.matcher(line).matches()) {
					matched = line;
					break;
				}
			}			
		} catch (IOException ex) {
			
		}
		// Returns the first matching line, or an empty string when no line matches.
		return matched;
	}

}
