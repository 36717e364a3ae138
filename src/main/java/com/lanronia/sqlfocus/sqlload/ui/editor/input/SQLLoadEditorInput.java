/*
 * Editor input that wraps a single load executor not backed by a file. The executor is reachable
 * only through getAdapter.
 */
package com.lanronia.sqlfocus.sqlload.ui.editor.input;

import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.ui.SQLLoadUIPlugin;
import com.lanronia.sqlfocus.sqlload.ui.editor.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class SQLLoadEditorInput implements IEditorInput {

    private ISQLLoadExecutor sqlLoadExecutor;

    /**
     * Counts the inputs created. The count is shared by all instances and is never reset.
     */
    private static int newIndex = 1;

    private String name;

    public SQLLoadEditorInput(ISQLLoadExecutor sqlLoadExecutor) {
        this.sqlLoadExecutor = sqlLoadExecutor;
        // The first input gets the plain message text, and later ones append their number: the
        // second is the message plus " 2".
        this.name = Messages.SQLLoadEditorInput_0 + ((newIndex > 1) ? " " + newIndex : ""); //$NON-NLS-1$ //$NON-NLS-2$
        newIndex ++;
    }

    public boolean exists() {
        return false;
    }

    public ImageDescriptor getImageDescriptor() {
        return SQLLoadUIPlugin.getPluginImageDescriptor(SQLLoadUIPlugin.PluginImage.SQL_LOAD_EDITOR);
    }

    public String getName() {
        return this.name;
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        return this.getName();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        // The matching strategy compares adapted executors by identity, so inputs holding the same
        // executor match the same editor.
        if (adapter == ISQLLoadExecutor.class) {
            return this.sqlLoadExecutor;
        }
        return null;
    }

}
