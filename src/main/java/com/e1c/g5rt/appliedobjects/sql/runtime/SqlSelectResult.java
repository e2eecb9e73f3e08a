/*
 * Reads a JDBC ResultSet row by row, by column label. The constructor scans the metadata once and
 * builds two maps: one from each label to its 1-based column index, and one from each label to a
 * type set chosen by TypeConvertor. Callers move forward with next and read the current row with
 * get or asMap. next closes the result and its Statement once the rows run out. If two columns
 * share a label, the later one wins, so labels a, a map a to index 2.
 */
package com.e1c.g5rt.appliedobjects.sql.runtime;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appliedobjects.sql.api.SqlException;
import com.e1c.g5rt.appliedobjects.sql.common.types.SqlSelectResultType;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Не потокобезопасен
 */
public final class SqlSelectResult implements IG5TypeHolder, AutoCloseable {

	private final ResultSet queryResult;
	private final Map<String, Integer> columnNames;
	private final Map<String, G5TypeSet> columns;

	public SqlSelectResult(ResultSet queryResult) {
		this.queryResult = queryResult;
		this.columnNames = getNames(queryResult);
		this.columns = getColumnsTypes(queryResult);
	}

	private static Map<String, G5TypeSet> getColumnsTypes(ResultSet queryResult) {
		try {
			ResultSetMetaData metadata = queryResult.getMetaData();
			int count = metadata.getColumnCount();
			final Map<String, G5TypeSet> result = new HashMap<>(count);
			for (int i = 1; i <= count; i++) {
				result.put(metadata.getColumnLabel(i), TypeConvertor.getColumnType(metadata.getColumnType(i)));
			}
			return result;
		} catch (SQLException e) {
			throw new SqlException(e);
		}
	}

	public Map<String, G5TypeSet> getColumnsTypes() {
		return columns;
	}

	private Map<String, Integer> getNames(ResultSet queryResult) {
		try {
			ResultSetMetaData metadata = queryResult.getMetaData();
			int count = metadata.getColumnCount();
			final Map<String, Integer> result = new HashMap<>(count);
			for (int i = 1; i <= count; i++) {
				result.put(metadata.getColumnLabel(i), i);
			}
			return result;
		} catch (SQLException e) {
			throw new SqlException(e);
		}
	}

	/**
	 * Once the rows are exhausted the result is closed, so any later call returns false instead of
	 * touching the closed ResultSet.
	 */
	public boolean next() {
		try {
			if (queryResult.isClosed()) {
				return false;
			}
			boolean result = queryResult.next();
			if (!result) {
				close();
			}
			return result;
		} catch (SQLException e) {
			throw new SqlException(e);
		}
	}

	@Nonnull
	public Object get(String name) {
		// An unknown label throws IllegalColumnNameException rather than returning null.
		Integer column = columnNames.get(name);
		if (column == null) {
			throw new IllegalColumnNameException(IMessageList.Messages.invalid_column_name(name));
		}
		return TypeConvertor.getColumnValue(queryResult, column, IMessageList.Messages.unsupported_column_name_type(name));
	}

	/**
	 * Builds a fresh map for the current row. A column whose type TypeConvertor rejects is left
	 * out of the map entirely.
	 */
	public Map<String, Object> asMap() {
		HashMap<String, Object> res = new HashMap<>();
		for (Map.Entry<String, Integer> entry : columnNames.entrySet()) {
			String name = entry.getKey();
			Integer column = entry.getValue();
			try {
				res.put(name, TypeConvertor.getColumnValue(queryResult, column, IMessageList.Messages.unsupported_column_name_type(name)));
			} catch (TypeConvertor.UnsupportedTypeException e) {
				// NULL по этому полю будет
			}
		}
		return res;
	}

	@Override
	public void close() {
		try {
			// A repeated close does nothing, so next and an outer try-with-resources can both call
			// it.
			if (queryResult.isClosed()) {
				return;
			}
			// Закрытия ResultSet недостаточно, закрываем и его Statement
			try (ResultSet ignored = queryResult) {
				Statement statement = queryResult.getStatement();
				if (statement != null) {
					statement.close();
				}
			}
		} catch (SQLException e) {
			throw new SqlException(e);
		}
	}

	@Override
	public IG5Type getG5Type() {
		return SqlSelectResultType.INSTANCE;
	}

}
