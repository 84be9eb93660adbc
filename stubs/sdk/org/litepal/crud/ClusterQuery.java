/*
 * Stand-in for LitePal's org.litepal.crud.ClusterQuery: the chain DataSupport.where(...) starts,
 * with order, limit and offset (an offset counts only with a limit), ended by find(Class).
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

	private final String[] conditions;
	private String orderBy;
	private int limit = -1;
	private int offset;

	ClusterQuery(String[] conditions) {
		this.conditions = conditions;
	}

	public ClusterQuery order(String column) {
		orderBy = column;
		return this;
	}

	public ClusterQuery limit(int value) {
		limit = value;
		return this;
	}

	public ClusterQuery offset(int value) {
		offset = value;
		return this;
	}

	public <T> List<T> find(Class<T> modelClass) {
		String limitClause = limit < 0 ? null : offset + "," + limit;
		return DataSupport.find(modelClass, conditions, orderBy, limitClause);
	}
}
