package com.lanronia.sqlfocus.sqlload.ui;

import com.lanronia.sqlfocus.sqlload.log.ISQLLoadLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SQLLoadUIPlugin extends AbstractUIPlugin {

	/**
	 * Plug-in id
	 */
	public static final String PLUGIN_ID = "com.lanronia.sqlfocus.sqlload.ui";

	/**
	 * Plug-in image
	 */

	public enum PluginImage {
		/** image for playing */
		PLAY_ENABLED("icons/play.png"),
		
		/** image for stopping */
		STOP_ENABLED("icons/stop.png"),
				
		/** image for pause */
		PAUSE_ENABLED("icons/pause_enabled.png"),
		
		/** SQLLoadElement image */
		SQL_LOAD_EDITOR("icons/sql_load_editor.png"),
		
		/** SQLLoadWizard image */
		SQL_LOAD_WIZ("icons/sql_load_wiz.gif"),
		
		/** Not found image */
		NOT_FOUND("icons/not_found.gif"),
		
		/** Format SQL image */
		FORMAT_SQL("icons/format_sql.gif"),
		
		/** Datasource group image */
		DATA_SOURCE_GROUP("icons/prj_obj.gif");
		
		private String location;
		
		PluginImage(String location) {
			this.location = location;
		}
		
		/**
		 * Get image location
		 * 
		 * @return Image location
		 */
		public String getLocation() {
			return location;
		}
	}
	
	/**
	 * Images are created once per location and reused. A resource that cannot be found is not
	 * cached, so each later call looks it up again and returns null.
	 */
	private static Map<String, Image> pluginImageFileMap = new HashMap<String, Image>();
	
	private static Collection<ISQLLoadLogger> loggers;
	
	private static SQLLoadUIPlugin plugin;
	
	/**
	 * The constructor
	 */
	public SQLLoadUIPlugin() {
		// getDefault() returns this instance until stop() clears it.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// getDefault() returns null from here on, so callers after shutdown must expect null.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static SQLLoadUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Retrieve contributions for a particular extension point
	 * 
	 * @param extId
	 *            Extension point id
	 * @param clazz
	 *            Class the contribution must extend
	 * @param <E>
	 * @return Collection contributions that extend the specified class
	 */
	@SuppressWarnings("unchecked")
	public static <E> Collection<E> retrieveExtensionPoints(String extId,
			Class<E> clazz) {
		// extId must name a declared extension point; an unknown id leaves nothing to call
		// getExtensions() on.
		IExtension[] extensions = Platform.getExtensionRegistry()
				.getExtensionPoint(extId).getExtensions();
		Collection<E> extList = Collections
				.synchronizedCollection(new ArrayList<E>());
		for (IExtension extension : extensions) {
			IConfigurationElement[] ce = extension.getConfigurationElements();

			for (int j = 0; j < ce.length; j++) {
				try {
					// Each contribution's "class" attribute is instantiated. Elements whose
					// creation throws CoreException are logged and skipped, so the result can hold
					// fewer entries than there are contributions.
					extList.add((E) ce[j].createExecutableExtension("class"));
				} catch (CoreException e) {
					Platform.getLog(SQLLoadUIPlugin.class).log(e.getStatus());
				}
			}
		}
		return extList;
	}

	/**
	 * Retrieve the loggers for SQLLoadExecution events The framework will notify
	 * these loggers upon certain events
	 * 
	 * @return Collection loggers
	 * @see {@link ISQLLoadLogger}
	 */
	public static Collection<ISQLLoadLogger> getLoggers() {
		// The registry is read only on the first call. Contributions that appear afterwards are
		// not picked up.
		if (loggers == null) {
			loggers = retrieveExtensionPoints(
					"com.lanronia.sqlfocus.sqlload.ui.sqlloadlogger",
					ISQLLoadLogger.class);
		}
		return loggers;
	}

	/**
	 * Get the plugin image
	 * @param	pluginImage
	 * @return 	Image
	 */
	static public Image getPluginImage(PluginImage pluginImage) {
		// The key is the class name plus the path, e.g.
		// "com.lanronia.sqlfocus.sqlload.ui.SQLLoadUIPlugin|icons/play.png".
		String key = new StringBuilder(SQLLoadUIPlugin.class.getName())
				.append("|").append(pluginImage.getLocation()).toString();		
		
		Image image = pluginImageFileMap.get(key);

		if (image == null) {
			try (InputStream stream = SQLLoadUIPlugin.class.getClassLoader()
					.getResourceAsStream(pluginImage.getLocation())) {
				if (stream != null) {
					image = new Image(null, stream);
					pluginImageFileMap.put(key, image);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return image;
	}
	
	/**
	 * Get the plugin image descriptor
	 * @param	pluginImage
	 * @return 	ImageDescriptor
	 */
	static public ImageDescriptor getPluginImageDescriptor(PluginImage pluginImage) {
		// The path is resolved against this plug-in's bundle rather than the class loader, and the
		// result is not cached.
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, pluginImage.location);
	}

}
