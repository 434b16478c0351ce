// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.pagination;

import java.io.Serializable;
import java.util.Map;

/**
 * A native SQL select, the SQL that counts its rows and their named parameters.
 */
public class SelectMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sql;
	private String sqlCount;
	private Map<String, Object> sqlParameters;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSqlCount() {
		return sqlCount;
	}

	public void setSqlCount(String sqlCount) {
		this.sqlCount = sqlCount;
	}

	public Map<String, Object> getSqlParameters() {
		return sqlParameters;
	}

	public void setSqlParameters(Map<String, Object> sqlParameters) {
		this.sqlParameters = sqlParameters;
	}
}
