/*
 * Serves paged schedule-run log records as JSON after a module privilege check. actionCMD reads
 * the paging and filter parameters and calls getRecords, which widens the end date and turns
 * filtered ScheduleTask objects into JSON rows. getFilterResult first has getScheduleTaskRecords
 * reload the shared scheduleTaskList from fr_schedulerecord, using a query built by getSelectSQL.
 * It then keeps only rows whose type matches the pair chosen by getType and, if given, the task
 * names. Paging is applied last to the full filtered array, so total always counts every matching
 * row.
 */
package com.fr.schedule.web;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScheduleGetTaskRecordsAction extends ActionNoSessionCMD {
	
	/**
	 * Shared cache of the rows read by the last query; getScheduleTaskRecords replaces it with a
	 * new plain ArrayList on every load.
	 */
	private List<ScheduleTask> scheduleTaskList = Collections.synchronizedList(new ArrayList<ScheduleTask>());
	
	/**
	 * Immutable holder for one row of fr_schedulerecord, filled in column order trace, tname,
	 * type, msg, detailmsg, logtime.
	 */
	private class ScheduleTask {
		
		private String taskname;
		
		private int type;
		
		private String msg;
		
		private String detailmsg;
		
		private String trace;
		
		private Date logtime;
		
		public ScheduleTask(String trace, String taskname, int type, String msg, String detailmsg, Date logtime) {
			this.taskname = taskname;
			this.type = type;
			this.msg = msg;
			this.detailmsg = detailmsg;
			this.trace = trace;
			this.logtime = logtime;
		}
		
		public String getTaskname() {
			return taskname;
		}
		
		public int getType() {
			return type;
		}
		
		
		public String getDetailmsg() {
			return detailmsg;
		}
		

		public Date getLogtime() {
			return logtime;
		}
		
		public String getMsg(){
			return msg;
		}
		
		public String getTrace() {
			return trace;
		}
	}
	
	/*
	 * server交互命令
	 */
	public String getCMD() {
		return "get_task_log";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        long currentUserId = ServiceUtils.getCurrentUserID(req);
		// Callers lacking module privilege 16 get NoPrivilegeException before any parameter is
		// read.
		if(!UserControl.getInstance().hasModulePrivilege(currentUserId, 16L)) {
			throw new NoPrivilegeException();
		}
		String start = WebUtils.getHTTPRequestParameter(req, "start");
		String limit = WebUtils.getHTTPRequestParameter(req, "count");
		String taskName = WebUtils.getHTTPRequestParameter(req, "taskname");
		String startDate = WebUtils.getHTTPRequestParameter(req, "startdate");
		String endDate = WebUtils.getHTTPRequestParameter(req, "enddate");
		boolean isSapSyn = "true".equals(WebUtils.getHTTPRequestParameter(req, "issapsyn"));
		
		// Both offsets default to 0, so a request without count returns an empty records array but
		// still reports the full total.
		int from = 0;
		int number = 0;
		if(StringUtils.isNotEmpty(start)) {
			from = Integer.valueOf(start);
		}
		if(StringUtils.isNotEmpty(limit)) {
			number = Integer.valueOf(limit);
		}
		JSONObject result = new JSONObject();
		
		JSONArray total = getRecords(taskName, startDate, endDate, isSapSyn);
		JSONArray records = new JSONArray();
		// Example: start=10, count=20 and 25 matching rows give end=25 and rows 10 to 24, so 15
		// records.
		int end = Math.min(from + number, total.length());
		// A negative start yields no records rather than an index error.
		if(from >= 0) {
			for(int i = from; i < end; ++i) {
				records.put(total.getJSONObject(i));
			}
		}
		result.put("total", total.length());
		result.put("records", records);
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(result.toString());
        writer.flush();
        writer.close();
	}
	
	
	/**
	 * A comma-separated taskName becomes an exact-match filter list; a blank one means no name
	 * filter.
	 */
	private JSONArray getRecords(String taskName, String startDate, String endDate, boolean isSapSyn) throws Exception{
		String[] taskNames = null;
		String latestDate = endDate;
		if(StringUtils.isNotBlank(taskName)){
			taskNames = taskName.split(",");
		}
		if (StringUtils.isNotBlank(latestDate)) {
			Calendar c = Calendar.getInstance();
			c.setTime(DateUtils.string2Date(latestDate, false));
			// Moves the end bound one day later so the whole requested end day is covered; an
			// overflowing day rolls into the next month because Calendar is lenient by default.
			c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
			latestDate = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		}
		JSONArray jsonArray = JSONArray.create();
		List<ScheduleTask> tmpTask = getFilterResult(taskNames, startDate, latestDate, isSapSyn);

		for(ScheduleTask task : tmpTask){
			// Log times are rendered to the second, unlike the day-only dates used for querying.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(task.getLogtime());
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("taskname", task.getTaskname());
			jsonObject.put("type", task.getType());
			jsonObject.put("msg", task.getMsg());
			jsonObject.put("detailmsg", task.getDetailmsg());
			jsonObject.put("trace", task.getTrace());
			jsonObject.put("logtime", time);
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

	/**
	 * Synchronized because it reloads and then iterates the shared scheduleTaskList; concurrent
	 * requests would otherwise swap the list mid-scan.
	 */
	private synchronized List<ScheduleTask> getFilterResult(String[] taskNames, String startDate, String endDate, boolean isSapSyn) throws Exception{
		List<ScheduleTask> tmpTask = new ArrayList<ScheduleTask>() ;
		List<ScheduleTask> result = new ArrayList<ScheduleTask>();
		this.getScheduleTaskRecords(startDate, endDate);
		int[] types = getType(isSapSyn);
		for(ScheduleTask task : scheduleTaskList){
			// Rows whose type equals neither code from getType are skipped.
			if (task.getType() != types[0] && task.getType() != types[1]) {
				continue;
			}
			tmpTask.add(task);
			if(taskNames == null){
				// With no name filter the result is simply every type-matching row collected in
				// tmpTask.
				result = tmpTask;
			} else {
				// A row is added once for each equal name, so a name repeated in the filter adds
				// that row more than once.
				for(int i = 0; i < taskNames.length; i++){
					if(task.getTaskname().equals(taskNames[i])){
						result.add(task);
					}
				}
			}
		}
		return result;
	}
	

	private void getScheduleTaskRecords(String startDate, String latestDate) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		PreparedStatement ps = null;
		ResultSet rs = null;
		// A blank start falls back to the epoch; only its leading yyyy-MM-dd part is read by the
		// parse below.
		if (StringUtils.isBlank(startDate)) {
			startDate = "1970-01-01 00:00:00";
		}
		// A blank end defaults to tomorrow, so today's entries are included.
		if (StringUtils.isBlank(latestDate)) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, 1);
			latestDate = format.format(c.getTime());
		}
        Date startTime = format.parse(startDate);
        Date endTime = format.parse(latestDate);
		Connection conn = DBRecordManager.getDB().createConnection();
        try {
        	Select select = getSelectSQL(startTime, endTime, conn);
        	ps = select.createPreparedStatement(conn);
        	rs = ps.executeQuery();
        	scheduleTaskList = new ArrayList<ScheduleTask>();
	    	while (rs.next()) {
	    		scheduleTaskList.add(new ScheduleTask(rs.getString("trace"), rs.getString("tname"),
	    				rs.getInt("type"), rs.getString("msg"), rs.getString("detailmsg"),
	    				rs.getTimestamp("logtime")));
	    	}
        } catch (SQLException se) {
            FRLogger.getLogger().error(se.getMessage(), se);
            throw se;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
            conn.close();
        }
	}


    /**
     * Builds a select on fr_schedulerecord with two logtime conditions, one against startTime and
     * one against endTime, ordered by logtime in the dialect of the given connection.
     */
    private Select getSelectSQL(Date startTime, Date endTime, Connection conn) throws Exception {
        Select select = null;
        try {
            Where where = new Where();
            where.addColumn("logtime", Types.TIMESTAMP, 3, startTime);
            where.addColumn("logtime", Types.TIMESTAMP, 5, endTime);
            Table table = new Table("fr_schedulerecord");
            select = new Select(table, where, DialectFactory.generateDialect(conn));
            select.addOrderBy("logtime", false);
        }catch (Exception se) {
            FRLogger.getLogger().error(se.getMessage(), se);
            throw se;
        }
        
        return select;
    }
    /**
     * 返回需要显示的日志类型
     * @param isSapSyn 是否为sap同步日志
     * @return 类型
     */
    private int[] getType(boolean isSapSyn){
    	int[] type = null;
		// Chooses the two log type codes to show: 9 and 10 for SAP sync logs, otherwise 7 and 8.
		if (isSapSyn) {
			type = new int[] { 9, 10 };
		} else {
			type = new int[] { 7, 8 };
		}
		return type;
	}

}
