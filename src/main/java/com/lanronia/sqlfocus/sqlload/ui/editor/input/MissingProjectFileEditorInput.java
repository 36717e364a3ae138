/*
 * Editor input for a file that cannot be opened: it carries only a file name, which serves as both
 * name and tooltip, and it reports that it does not exist. It gives no persistable element, so it
 * is not saved with the workbench state. It gives no adapter of any type, so it never yields a
 * load executor.
 */
package com.lanronia.sqlfocus.sqlload.ui.editor.input;

import com.lanronia.sqlfocus.sqlload.ui.SQLLoadUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class MissingProjectFileEditorInput implements IEditorInput {

    private final String fileName;

    public MissingProjectFileEditorInput(String fileName) {
        this.fileName = fileName;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#exists()
     */
    public boolean exists() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return SQLLoadUIPlugin.getPluginImageDescriptor(SQLLoadUIPlugin.PluginImage.SQL_LOAD_EDITOR);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    @Override
    public String getName() {
        return fileName;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getPersistable()
     */
    public IPersistableElement getPersistable() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    public String getToolTipText() {
        return fileName;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    @Override
    public Object getAdapter(Class adapter) {
        // Returns null for every adapter type, including ISQLLoadExecutor, so the editor matching
        // strategy never matches this input to an editor.
        return null;
    }

}
