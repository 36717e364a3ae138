package com.lanronia.dboptimizer.core.ui.selectdialog;

import org.eclipse.swt.graphics.Point;

/**
 * Stand-in for the host's datasource popup placement.
 */
public interface IDatasourceSelectLocationProvider {

	/**
	 * @return the popup's top-left corner in display coordinates
	 */
	Point getLocation(Point initialSize);
}
