/*
 * Forwards SQL-load execution events to the SQL log manager from ETTalonCore, all tied together by
 * the execution id. Each method looks the manager up again on every call and does nothing when it
 * is absent or statement logging is off. A start records the statement and connection definition
 * as a USER entry, an end records the elapsed time, and an error records the exception at ERROR
 * severity.
 */
package com.lanronia.sqlfocus.sqlload.ui.log;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbconnection.utils.EnumLoggingType;
import com.lanronia.sqlfocus.sqlload.log.ISQLLoadLogger;
import com.lanronia.talon.core.sqllog.IETSQLLogManager;
import com.lanronia.talon.core.utils.ETTalonCore;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.eclipse.core.runtime.IStatus;

@SuppressWarnings("javadoc")
public class SQLLoadUILog implements ISQLLoadLogger
{
	private final static BigDecimal ONE_MILLION = new BigDecimal(1000000L);
	/**
	 * Keeps at most two decimals and drops trailing zeros, so 1234.5678 prints as "1234.57" and
	 * 3.0 as "3".
	 */
	private final static NumberFormat ELAPSED_TIME_OUTPUT_FORMAT = new DecimalFormat("#######.##");
	

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.sqlfocus.sqlload.log.ISQLLoadLogger#logExecutionStart
	 * (long, java.lang.String, com.lanronia.dbconnection.ServerIdentifier)
	 */
	@Override
	public void logExecutionStart(long execId, String sql, ServerIdentifier id){
		IETSQLLogManager logger = ETTalonCore.getSQLLogManager();
		if(logger != null && logger.isSQLStatementLoggingEnabled()){
			logger.log(execId, sql, id.getConnectionDef(), EnumLoggingType.USER, null, null);
		}
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.sqlfocus.sqlload.log.ISQLLoadLogger#logExecutionEnd(long, long, long)
	 */
	@Override
	public void logExecutionEnd(long execId, long startTime, long endTime){
		IETSQLLogManager logger = ETTalonCore.getSQLLogManager();
		if(logger != null && logger.isSQLStatementLoggingEnabled()){
			BigDecimal bdEnd = new BigDecimal(endTime);
			BigDecimal bdStart = new BigDecimal(startTime);
			// Dividing by a power of ten always ends in an exact decimal, so this divide cannot
			// throw; for example start 1,000,000 and end 3,500,000 give 2.5, logged as "2.5".
			BigDecimal finalTime = bdEnd.subtract(bdStart).divide(ONE_MILLION);
			logger.log("com.lanronia.sqlfocus.sqlload.ui", execId,  ELAPSED_TIME_OUTPUT_FORMAT.format(finalTime.doubleValue()));
		}
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.lanronia.sqlfocus.sqlload.log.ISQLLoadLogger#
	 * logExecutionError(long, java.lang.Exception)
	 */
	@Override
	public void logExecutionError(long execId, Exception ex) {
		IETSQLLogManager logger = ETTalonCore.getSQLLogManager();
		if(logger != null && logger.isSQLStatementLoggingEnabled())
		{
			// A null exception message is replaced by an empty string, so the log call always gets
			// a non-null text.
			logger.log(IStatus.ERROR, "com.lanronia.sqlfocus.sqlload.ui", ex.getMessage() == null ? "" : ex.getMessage(), ex, "", execId, null);
		}
	}

}
