package com.lanronia.talon.sqllog.ui;

import com.lanronia.talon.core.sqllog.ETSQLLogEntry;
import com.lanronia.talon.core.utils.ETTalonCore;

import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for the host's SQL Log view: lists the SQL log's entries (refreshed at most once a
 * second).
 */
public class ETSQLLogView extends ViewPart {

	private TableViewer viewer;
	private volatile boolean refreshPending;
	private final Runnable listener = () -> {
		if (!refreshPending) {
			refreshPending = true;
			Display.getDefault().asyncExec(() -> Display.getDefault().timerExec(1000, this::refresh));
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		column("Id", 60, entry -> String.valueOf(entry.getExecId())); //$NON-NLS-1$
		column("SQL", 300, ETSQLLogEntry::getSql); //$NON-NLS-1$
		column("Connection", 200, ETSQLLogEntry::getConnection); //$NON-NLS-1$
		column("Elapsed (ms)", 90, ETSQLLogEntry::getElapsedMs); //$NON-NLS-1$
		column("Error", 300, ETSQLLogEntry::getError); //$NON-NLS-1$
		ETTalonCore.getSQLLogManager().addChangeListener(listener);
		refresh();
	}

	private void column(String title, int width, final Function<ETSQLLogEntry, String> text) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((ETSQLLogEntry) element);
			}
		});
	}

	private void refresh() {
		refreshPending = false;
		if (!viewer.getControl().isDisposed()) {
			viewer.setInput(ETTalonCore.getSQLLogManager().getEntries());
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		ETTalonCore.getSQLLogManager().removeChangeListener(listener);
		super.dispose();
	}
}
