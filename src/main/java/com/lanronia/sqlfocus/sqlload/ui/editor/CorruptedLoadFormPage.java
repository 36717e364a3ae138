package com.lanronia.sqlfocus.sqlload.ui.editor;

import java.io.File;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Displays label indicating the SQL Load file is corrupted or does not exist
 * 
 */
public class CorruptedLoadFormPage extends FormPage {

	/**
	 * Used unchanged as this page's id, trailing dot included.
	 */
	public static final String BASE_PAGE_ID = "com.lanronia.sqlfocus.sqlload.ui.editor.CorruptedLoadFormPage."; //$NON-NLS-1$

	public CorruptedLoadFormPage(FormEditor editor) {
		super(editor, BASE_PAGE_ID, Messages.CorruptedLoadFormPage_0);
	}
	
	/**
	 * Initialize the editor.
	 * @param site the editor site for this editor
	 * @param input the editor input
	 */
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
	}	
	
	/**
	 * Builds a heading, a separator and one label. The label keeps the generic
	 * CorruptedLoadFormPage_1 text unless the input's file is found to be missing, in which case
	 * the message names its path.
	 */
	protected void createFormContent(IManagedForm managedForm) {
        final FormToolkit toolkit = managedForm.getToolkit();
        final ScrolledForm form = managedForm.getForm();
        toolkit.decorateFormHeading(form.getForm());
        final Composite formBody = form.getBody();
        final GridLayout layout = new GridLayout();
        formBody.setLayout(layout);
        final GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        formBody.setLayoutData(layoutData);
        toolkit.createComposite(formBody); 
        
        final Label lbl = new Label(formBody, SWT.SEPARATOR | SWT.HORIZONTAL);
        lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        String labelText = Messages.CorruptedLoadFormPage_1;
        
        // Only file-store inputs (files outside the workspace) and workspace file inputs are
        // checked. Any other input, or a store that is no local file, keeps the generic text.
        final IEditorInput input = getEditor().getEditorInput();
        if (input instanceof FileStoreEditorInput) {
            // The URI is converted to an OS path so java.io.File can test existence on disk.
            final IPath path = URIUtil.toPath(((FileStoreEditorInput) input).getURI());
            final File file = path == null ? null : new File(path.toOSString());
            if (file != null && !file.exists()) { // not found outside project
                labelText = NLS.bind(Messages.CorruptedLoadFormPage_2, path);                
            }
        } else if (input instanceof FileEditorInput) {
            final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            // getFullPath is workspace-relative, so existence is checked against the workspace
            // root rather than the disk.
            final IPath path = ((FileEditorInput) input).getFile().getFullPath();
            if (!root.exists(path)) { // not found in workspace
                labelText = NLS.bind(Messages.CorruptedLoadFormPage_3, path);
            }
        }
        
		toolkit.createLabel(formBody, labelText);
	}	
}
