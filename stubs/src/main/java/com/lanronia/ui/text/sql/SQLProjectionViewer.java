package com.lanronia.ui.text.sql;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host's SQL projection viewer. It may be unconfigured while it is not configured
 * (that does nothing) and configured again while it is (the old configuration is removed first).
 */
public class SQLProjectionViewer extends ProjectionViewer {

	private boolean configured;

	public SQLProjectionViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler,
			boolean showsAnnotationOverview, int styles) {
		super(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
	}

	@Override
	public void configure(SourceViewerConfiguration configuration) {
		unconfigure();
		super.configure(configuration);
		configured = true;
	}

	@Override
	public void unconfigure() {
		if (configured) {
			configured = false;
			super.unconfigure();
		}
	}
}
