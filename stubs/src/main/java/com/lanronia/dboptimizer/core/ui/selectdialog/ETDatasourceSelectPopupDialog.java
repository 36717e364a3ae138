package com.lanronia.dboptimizer.core.ui.selectdialog;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the host's datasource selection popup: a non-modal popup listing the registry's
 * datasources that pass the filter. A click, Enter or a double-click chooses one and closes the
 * popup; Escape or leaving the popup closes it with nothing chosen. open() returns at once.
 */
public class ETDatasourceSelectPopupDialog extends PopupDialog {

	private IDatasourceSelectLocationProvider locationProvider;

	private IDatasourceSelectFilter filter;

	private final List<String> ids = new ArrayList<String>();

	private org.eclipse.swt.widgets.List list;

	private String selection;

	public ETDatasourceSelectPopupDialog(Shell parent) {
		super(parent, PopupDialog.INFOPOPUPRESIZE_SHELLSTYLE, true, false, false, false, false,
				"Select a datasource", null); //$NON-NLS-1$
	}

	/**
	 * Places the popup; without a provider it goes where PopupDialog puts it.
	 */
	public void setLocationProvider(IDatasourceSelectLocationProvider locationProvider) {
		this.locationProvider = locationProvider;
	}

	/**
	 * Limits the datasources offered; set it before create(). Without a filter all are offered.
	 */
	public void setDatasourceFilter(IDatasourceSelectFilter filter) {
		this.filter = filter;
	}

	/**
	 * Tells when the popup closes; call it after create().
	 */
	public void addDisposeListener(DisposeListener listener) {
		getShell().addDisposeListener(listener);
	}

	/**
	 * @return the unique identifier of the chosen datasource, null when none was chosen
	 */
	public String getSelection() {
		return selection;
	}

	public void setFocus() {
		if (list != null && !list.isDisposed()) {
			list.setFocus();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		list = new org.eclipse.swt.widgets.List(parent, SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (IETContentProvider provider : ETConfigurationManager.getContentProviders()) {
			IETDatasource datasource = provider.getDatasource();
			if (datasource != null && (filter == null || filter.select(datasource))) {
				ids.add(datasource.getUniqueIdentifier());
				list.add(datasource.getAlias() + " [" + datasource.getServerType() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// a click chooses on release (a plain Selection event also comes from the arrow keys)
		list.addListener(SWT.MouseUp, e -> choose());
		list.addListener(SWT.DefaultSelection, e -> choose());
		list.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
				close();
			}
		});
		return list;
	}

	@Override
	protected Control getFocusControl() {
		return list;
	}

	@Override
	protected Point getDefaultLocation(Point initialSize) {
		return locationProvider == null ? super.getDefaultLocation(initialSize) : locationProvider.getLocation(initialSize);
	}

	private void choose() {
		int index = list.getSelectionIndex();
		if (index >= 0) {
			selection = ids.get(index);
			close();
		}
	}
}
