package com.lanronia.dboptimizer.core.ui.selectdialog;

import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the host's datasource selection popup.
 */
public class ETDatasourceSelectPopupDialog {

	public ETDatasourceSelectPopupDialog(Shell parent) {
		throw new UnsupportedOperationException();
	}

	public void setLocationProvider(IDatasourceSelectLocationProvider locationProvider) {
		throw new UnsupportedOperationException();
	}

	public void setDatasourceFilter(IDatasourceSelectFilter filter) {
		throw new UnsupportedOperationException();
	}

	public void create() {
		throw new UnsupportedOperationException();
	}

	public void addDisposeListener(DisposeListener listener) {
		throw new UnsupportedOperationException();
	}

	public Shell getShell() {
		throw new UnsupportedOperationException();
	}

	public String getSelection() {
		throw new UnsupportedOperationException();
	}

	public int open() {
		throw new UnsupportedOperationException();
	}

	public void setFocus() {
		throw new UnsupportedOperationException();
	}
}
