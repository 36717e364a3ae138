package com.lanronia.ui;

import com.idera.sql.facilities.format.SQLFormatOptions;

import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the host's SQL editor plug-in; the activator of the stand-in bundle. Its preference
 * store holds the SQL format options, with the defaults of SQLFormatOptions under their keys.
 */
public class SQLEditorPlugin extends AbstractUIPlugin {

	private static SQLEditorPlugin plugin;

	/**
	 * @return the running plug-in, null when the bundle is not started
	 */
	public static SQLEditorPlugin getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		IPreferenceStore store = getPreferenceStore();
		for (Map.Entry<String, String> option : SQLFormatOptions.getDefaultSettings().getMap().entrySet()) {
			store.setDefault(option.getKey(), option.getValue());
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
}
