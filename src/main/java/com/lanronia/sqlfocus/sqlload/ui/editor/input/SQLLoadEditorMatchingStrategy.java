package com.lanronia.sqlfocus.sqlload.ui.editor.input;

import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

/**
 * This class is used to specify if an editor and an editor input match. The match is the same if the
 * SQLLoadExecutor used in both objects is the same.
 * 
 */
public class SQLLoadEditorMatchingStrategy implements IEditorMatchingStrategy {

    /**
     * Matches only when both inputs adapt to the same executor instance (==). A null input or
     * editor input, an input without an executor, or a failed editor restore gives false.
     */
    public boolean matches(IEditorReference editorRef, IEditorInput input) {
        if (input != null) {
            Object inputExecutor = input.getAdapter(ISQLLoadExecutor.class);
            if (inputExecutor != null) {
                if (editorRef != null) {
                    IEditorInput editorInput = null;
                    try {
                        // This may restore the editor's input. If that fails, it is logged and
                        // treated as no match.
                        editorInput = editorRef.getEditorInput();
                    } catch (PartInitException e) {
                        e.printStackTrace();
                    }
                    if (editorInput != null) {
                        Object editorExecutor = editorInput.getAdapter(ISQLLoadExecutor.class);
                        if (inputExecutor == editorExecutor) {
                            return true;
                        } else {
                            return false;
                        }

                    }
                }
            }

        }
        return false;
    }

}
