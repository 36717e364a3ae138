package com.lanronia.talon.ui.views;

import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.support.IETModelChangeEvent;
import com.lanronia.talon.core.support.IETModelChangeListener;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;

import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for the host's Data Sources view: lists the datasource registry, connects and
 * disconnects the selected datasource and reloads the settings. The selected datasource is the
 * current one (none selected: none is).
 */
public class DataSourcesView extends ViewPart implements IETModelChangeListener {

	public static final String ID = "com.lanronia.talon.ui.views.DataSourcesView"; //$NON-NLS-1$

	private TableViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				IETContentProvider provider = (IETContentProvider) element;
				return provider.getDatasource().getAlias() + " [" + provider.getDatasource().getServerType() + "]" //$NON-NLS-1$ //$NON-NLS-2$
						+ (provider.isConnected() ? " (connected)" : ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		viewer.addSelectionChangedListener(event -> ETConfigurationManager.setCurrentContentProvider(getSelected()));
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		toolBar.add(new Action("Connect") { //$NON-NLS-1$
			@Override
			public void run() {
				if (getSelected() != null) {
					ETDatasourceConnectProgress connect = new ETDatasourceConnectProgress();
					Properties properties = new Properties();
					properties.setProperty("promt.user.on.connect", Boolean.TRUE.toString()); //$NON-NLS-1$
					connect.setDatasourceID(getSelected().getDatasource().getUniqueIdentifier());
					connect.setProperties(properties);
					connect.execute();
				}
			}
		});
		toolBar.add(new Action("Disconnect") { //$NON-NLS-1$
			@Override
			public void run() {
				if (getSelected() != null) {
					((ETDBContentProvider) getSelected()).disconnect();
				}
			}
		});
		toolBar.add(new Action("Reload") { //$NON-NLS-1$
			@Override
			public void run() {
				ETConfigurationManager.reload();
				refresh();
			}
		});
		refresh();
	}

	private IETContentProvider getSelected() {
		return (IETContentProvider) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	private void refresh() {
		for (IETContentProvider provider : ETConfigurationManager.getContentProviders()) {
			provider.removeModelChangeListener(this);
			provider.addModelChangeListener(this);
		}
		viewer.setInput(ETConfigurationManager.getContentProviders());
		ETConfigurationManager.setCurrentContentProvider(getSelected());
	}

	public void onModelChanged(IETModelChangeEvent event) {
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				viewer.refresh();
			}
		});
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		for (IETContentProvider provider : ETConfigurationManager.getContentProviders()) {
			provider.removeModelChangeListener(this);
		}
		ETConfigurationManager.setCurrentContentProvider(null);
		super.dispose();
	}
}
