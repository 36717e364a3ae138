package com.lanronia.talon.ui.editors;

import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Stand-in for the host's SQL editor (for *.sql files). It runs on the datasource that was current
 * when it opened, adapts to its IDocument, and its context menu has the id
 * {@value #EDITOR_CONTEXT_MENU_ID}.
 */
public class SQLEditor extends TextEditor implements ISQLEditor {

	public static final String EDITOR_CONTEXT_MENU_ID = "#SQLEditorContext"; //$NON-NLS-1$

	private IETContentProvider contentProvider;

	public SQLEditor() {
		setEditorContextMenuId(EDITOR_CONTEXT_MENU_ID);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		contentProvider = ETConfigurationManager.getCurrentContentProvider();
		super.init(site, input);
	}

	/**
	 * @return the content provider (IETContentProvider) current when the editor opened, null when
	 *         there was none
	 */
	@Override
	public Object getContentProvider() {
		return contentProvider;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (IDocument.class.equals(adapter)) {
			return adapter.cast(getDocumentProvider() == null ? null : getDocumentProvider().getDocument(getEditorInput()));
		}
		return super.getAdapter(adapter);
	}
}
