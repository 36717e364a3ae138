package com.lanronia.talon.ui.actions;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.sql.SQLException;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the host's connect command: connects one datasource of the registry. With
 * "promt.user.on.connect" it asks for a password the settings do not hold; with "block.on.connect"
 * execute() returns when the attempt has ended, else the attempt runs as a job. A failed attempt is
 * logged and leaves the datasource disconnected.
 */
public class ETDatasourceConnectProgress {

	private String datasourceId;
	private Properties properties = new Properties();

	public void setDatasourceID(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public void execute() {
		final ETDBContentProvider provider = (ETDBContentProvider) ETConfigurationManager
				.getContentProviderforDatasource(datasourceId);
		if (provider == null || provider.isConnected() || provider.isConnecting()) {
			return;
		}
		ServerIdentifier serverIdentifier = (ServerIdentifier) provider.getDatasource().getData();
		String password = serverIdentifier.getPassword();
		if (password == null && Boolean.parseBoolean(properties.getProperty("promt.user.on.connect"))) { //$NON-NLS-1$
			InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(), "Connect", //$NON-NLS-1$
					"Password of " + serverIdentifier.getUser() + " on " + provider.getDatasource().getAlias(), "", null) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				@Override
				protected Control createDialogArea(Composite parent) {
					Control area = super.createDialogArea(parent);
					getText().setEchoChar('*');
					return area;
				}
			};
			if (dialog.open() != Window.OK) {
				return;
			}
			password = dialog.getValue();
		}
		final String connectPassword = password;
		if (Boolean.parseBoolean(properties.getProperty("block.on.connect"))) { //$NON-NLS-1$
			connect(provider, connectPassword);
		} else {
			new Job("Connecting " + provider.getDatasource().getAlias()) { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					connect(provider, connectPassword);
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	private void connect(ETDBContentProvider provider, String password) {
		try {
			provider.connect(password);
		} catch (SQLException e) {
			ETLogFactory.getLog(null, getClass()).error("Cannot connect " + provider.getDatasource().getAlias() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
