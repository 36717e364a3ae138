package com.lanronia.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.ui.selectdialog.ETDatasourceSelectPopupDialog;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;

public class DatasourceSelectPopupTest {

	private final String[] closedWith = { "open" }; //$NON-NLS-1$

	@BeforeClass
	public static void datasources() throws Exception {
		File file = File.createTempFile("datasources", ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();
		Files.writeString(file.toPath(), "a = A|ORACLE|jdbc:h2:mem:a|sa|\nb = B|DB2|jdbc:h2:mem:b|sa|\nc = C|SQLSERVER|jdbc:h2:mem:c|sa|\n"); //$NON-NLS-1$
		System.setProperty("sqlload.datasources", file.getPath()); //$NON-NLS-1$
	}

	/** Opens the popup as the plug-in does, without DB2, and hands its list to the event. */
	private void run(int eventType, int detail, String expected) throws Exception {
		Display display = Display.getDefault();
		ETDatasourceSelectPopupDialog dialog = new ETDatasourceSelectPopupDialog(new Shell(display));
		dialog.setLocationProvider(size -> new Point(20, 20));
		dialog.setDatasourceFilter(datasource -> datasource.getServerType() != EnumServerType.DB2);
		dialog.create();
		dialog.addDisposeListener(e -> {
			dialog.getShell().dispose();
			closedWith[0] = dialog.getSelection();
		});
		dialog.open();
		dialog.setFocus();
		Shell shell = dialog.getShell();
		List list = find(shell);
		// b (DB2) is not offered: the second item is c
		assertEquals(2, list.getItemCount());
		list.setSelection(1);
		Event event = new Event();
		event.detail = detail;
		list.notifyListeners(eventType, event);
		for (long end = System.currentTimeMillis() + 5000; !shell.isDisposed() && System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		assertTrue(shell.isDisposed());
		assertEquals(expected, closedWith[0]);
		assertEquals(expected, dialog.getSelection());
	}

	private static List find(Composite composite) {
		for (Control child : composite.getChildren()) {
			List list = child instanceof List ? (List) child : child instanceof Composite ? find((Composite) child) : null;
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void choosingClosesWithId() throws Exception {
		run(SWT.DefaultSelection, 0, "c"); //$NON-NLS-1$
	}

	@Test
	public void escapeClosesWithNull() throws Exception {
		run(SWT.Traverse, SWT.TRAVERSE_ESCAPE, null);
	}
}
