package com.lanronia.sqlfocus.sqlload.ui.editor.input;

import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IURIEditorInput;

/**
 * Adapts workspace files and URI editor inputs to executors through the shared manager, so one
 * file yields one executor and one matching editor.
 */
public class SQLLoadExecutorAdapterFactory implements IAdapterFactory {

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
     */
    @Override
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // Any other adapter type or source object yields null.
        ISQLLoadExecutor executor = null;
        if (ISQLLoadExecutor.class.equals(adapterType)) {
            if (adaptableObject instanceof IFile) {
                executor = getAdapter(((IFile) adaptableObject));
            } else if (adaptableObject instanceof IURIEditorInput) {
                executor = getAdapter(((IURIEditorInput) adaptableObject));
            }
        }
        return executor;
    }

    /**
     * Creates the adapter for IFile objects
     * 
     * @param ifile
     * @return
     */
    private ISQLLoadExecutor getAdapter(IFile ifile) {
        IPath location = ifile.getRawLocation();
        // A file with no raw location gets no executor.
        return location != null ? getAdapter(location.toFile()) : null;
    }

    /**
     * Creates the adapter for IURIEditorInput objects
     * 
     * @param input
     * @return
     */
    private ISQLLoadExecutor getAdapter(IURIEditorInput input) {
        try {
            // If the store cannot be resolved or turned into a local file, the error is logged and
            // null is returned. An input without a URI (a file whose project is missing) has none.
            return input.getURI() == null ? null : getAdapter(EFS.getStore(input.getURI()));
        } catch (CoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the adapter for IFileStore objects
     * 
     * @param ifileStore
     * @return
     * @throws CoreException
     */
    private ISQLLoadExecutor getAdapter(IFileStore ifileStore) throws CoreException {
        // Flag 0 requests no cached copy, so only stores already on the local file system provide
        // a file. Any other store gets no executor.
        final File file = ifileStore.toLocalFile(0, null);
        return file != null ? getAdapter(file) : null;
    }
    
    /**
     * Creates the adapter for File objects
     * 
     * @param file
     * @return an ISQLLoadExecutor object if the file is a sql load file that could be read
     */
    private ISQLLoadExecutor getAdapter(File file) {
        ISQLLoadExecutor executor = null;
        String location = file.getPath();
        // The extension check ignores case, so "x.OSL" qualifies. Any other file returns null
        // without being read.
        if (location.toLowerCase().endsWith(".osl")) {
                executor = SQLLoadExecutorsManager.INSTANCE.getExecutor(file); 
        }
        return executor;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    public Class[] getAdapterList() {
        return new Class[] { ISQLLoadExecutor.class };
    }

}
