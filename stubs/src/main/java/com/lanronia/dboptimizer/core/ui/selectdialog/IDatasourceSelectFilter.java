package com.lanronia.dboptimizer.core.ui.selectdialog;

import com.lanronia.common.datasource.core.support.IETDatasource;

/**
 * Stand-in for the host's datasource popup filter.
 */
public interface IDatasourceSelectFilter {

	/**
	 * @return true when the datasource is offered
	 */
	boolean select(IETDatasource datasource);
}
