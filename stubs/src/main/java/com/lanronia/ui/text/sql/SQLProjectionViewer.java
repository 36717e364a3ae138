package com.lanronia.ui.text.sql;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host's SQL projection viewer.
 */
public class SQLProjectionViewer extends ProjectionViewer {

	public SQLProjectionViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler,
			boolean showsAnnotationOverview, int styles) {
		super(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
		throw new UnsupportedOperationException();
	}
}
