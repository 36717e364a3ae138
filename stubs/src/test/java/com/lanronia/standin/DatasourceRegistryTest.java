package com.lanronia.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * The datasource registry read from its settings file, connect and disconnect.
 */
public class DatasourceRegistryTest {

	@Test
	public void theRegistryIsReadFromTheSettingsFileAndConnectsItsDatasources() throws Exception {
		File file = File.createTempFile("datasources", ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(file.toPath(), "x = X|ORACLE|jdbc:h2:mem:x|sa|\ny = Y|DB2|jdbc:h2:mem:y|sa\n"); //$NON-NLS-1$
		System.setProperty(ETConfigurationManager.SETTINGS_PROPERTY, file.getPath());
		ETConfigurationManager.reload();
		assertEquals(2, ETConfigurationManager.getContentProviders().size());
		IETContentProvider x = ETConfigurationManager.getContentProviderforDatasource("x"); //$NON-NLS-1$
		ServerIdentifier id = (ServerIdentifier) x.getDatasource().getData();
		assertEquals(EnumServerType.ORACLE, x.getDatasource().getServerType());
		assertEquals("X (sa@jdbc:h2:mem:x)", id.getConnectionDef()); //$NON-NLS-1$
		assertEquals("", id.getPassword()); //$NON-NLS-1$
		assertNull(((ServerIdentifier) ETConfigurationManager.getContentProviderforDatasource("y").getDatasource().getData()).getPassword()); //$NON-NLS-1$
		assertNull(ETConfigurationManager.getContentProviderforDatasource(null));

		List<String> events = new ArrayList<String>();
		x.addModelChangeListener(event -> events.add(event.getClass().getSimpleName() + " " + event.getEventType()));
		connect("x"); //$NON-NLS-1$
		assertTrue(x.isConnected());
		((ETDBContentProvider) x).disconnect();
		assertFalse(x.isConnected());

		connect("x"); //$NON-NLS-1$
		Files.writeString(file.toPath(), "x = X|SQLSERVER|jdbc:h2:mem:x2|sa|\n"); //$NON-NLS-1$
		ETConfigurationManager.reload();
		assertEquals(1, ETConfigurationManager.getContentProviders().size());
		assertEquals(EnumServerType.SQLSERVER, x.getDatasource().getServerType());
		assertFalse(x.isConnected());
		assertEquals("[ETDBContentProviderEvent 2, ETDBContentProviderEvent 1, ETDBContentProviderEvent 2, " //$NON-NLS-1$
				+ "ETDatasourceChangedEvent 1]", events.toString()); //$NON-NLS-1$
	}

	@Test
	public void aFailedConnectLeavesTheDatasourceDisconnected() throws Exception {
		File file = File.createTempFile("datasources", ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(file.toPath(), "z = Z|ORACLE|jdbc:nodriver:z|sa|\n"); //$NON-NLS-1$
		System.setProperty(ETConfigurationManager.SETTINGS_PROPERTY, file.getPath());
		ETConfigurationManager.reload();
		connect("z"); //$NON-NLS-1$
		IETContentProvider z = ETConfigurationManager.getContentProviderforDatasource("z"); //$NON-NLS-1$
		assertFalse(z.isConnected() || z.isConnecting());
	}

	/** Connects as the plug-in does before a run: blocking until the attempt has ended. */
	private static void connect(String id) {
		ETDatasourceConnectProgress connect = new ETDatasourceConnectProgress();
		Properties properties = new Properties();
		properties.setProperty("block.on.connect", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		connect.setDatasourceID(id);
		connect.setProperties(properties);
		connect.execute();
	}
}
