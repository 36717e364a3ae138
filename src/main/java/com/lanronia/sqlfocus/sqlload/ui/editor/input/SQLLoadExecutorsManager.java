/*
 * Keeps one load executor per load file and tracks which users hold each executor. Two maps, file
 * to executor and executor to file, are kept as inverses of each other, and every method is
 * synchronized on the single shared instance. Executors are created lazily by reading the file. An
 * executor is forgotten once its last registered user unregisters, so a later lookup of that file
 * reads it again and builds a new executor.
 */
package com.lanronia.sqlfocus.sqlload.ui.editor.input;

import com.lanronia.sqlfocus.sqlload.executor.DefaultSQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.executor.ISQLLoadExecutor;
import com.lanronia.sqlfocus.sqlload.load.ISQLLoad;
import com.lanronia.sqlfocus.sqlload.persister.SQLLoadPersister;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

public final class SQLLoadExecutorsManager {

    private Map<File, ISQLLoadExecutor> executors;
    private Map<ISQLLoadExecutor, File> files;
    private Map<ISQLLoadExecutor, Set<Integer>> executorUsers;
    
    private SQLLoadExecutorsManager() {
        this.executors = new HashMap<File, ISQLLoadExecutor>();
        this.files = new HashMap<ISQLLoadExecutor, File>();
        this.executorUsers = new HashMap<ISQLLoadExecutor, Set<Integer>>();
    }
    
    /**
     * Returns the cached executor, or reads the file and caches a new one. A read failure is
     * printed and gives null; nothing is cached, so the next call tries again.
     */
    public synchronized ISQLLoadExecutor getExecutor(File file) {
        ISQLLoadExecutor executor = this.executors.get(file);
        if (executor == null) {
            ISQLLoad sqlLoad = null;
            try {
                sqlLoad = SQLLoadPersister.readSQLLoad(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sqlLoad != null) {
                executor = new DefaultSQLLoadExecutor(sqlLoad);
                this.executors.put(file, executor);
                this.files.put(executor, file);
            }
        }
        return executor;
    }
    
    public synchronized void addExecutor(File file, ISQLLoadExecutor executor) {
        // Neither the file nor the executor may already be mapped, which keeps the two maps
        // inverse.
        Assert.isTrue(executor != null && file != null && this.executors.get(file) == null && this.files.get(executor) == null);
        this.executors.put(file, executor);
        this.files.put(executor, file);
    }
    
    /**
     * Moves an executor's mapping from one file to another in both maps. If no executor is mapped
     * under the old file, it does nothing.
     */
    public synchronized void updateFile(File initialFile, File newFile) {
        Assert.isTrue(initialFile != null && newFile != null);
        ISQLLoadExecutor executor = this.executors.remove(initialFile);
        if (executor != null) {
            Assert.isTrue(initialFile.equals(this.files.get(executor)));
            this.executors.put(newFile, executor);
            this.files.put(executor, newFile);
        }
    }
    
    public synchronized void registerExecutorUser(ISQLLoadExecutor executor, Integer userId) {
        Set<Integer> users = this.executorUsers.get(executor);
        if (users == null) {
            users = new HashSet<Integer>();
            this.executorUsers.put(executor, users);
        }
        // User ids form a set, so registering the same id twice counts only once.
        users.add(userId);
    }
    
    public synchronized void unregisterExecutorUser(ISQLLoadExecutor executor, Integer userId) {
        Set<Integer> users = this.executorUsers.get(executor);
        if (users != null) {
            if (users.remove(userId)) {
                // Mappings are dropped only when the last user leaves. An executor that never had
                // users keeps its mapping.
                if (users.isEmpty()) {
                    this.executorUsers.remove(executor);
                    this.executors.remove(this.files.remove(executor));
                }
            }
        }
    }
    
    public synchronized int getExecutorUserCount(ISQLLoadExecutor executor) {
        Set<Integer> users = this.executorUsers.get(executor);
        if (users != null) {
            return users.size();
        }
        return 0;
    }
    
    /**
     * This is the only instance, since the constructor is private.
     */
    public static final SQLLoadExecutorsManager INSTANCE = new SQLLoadExecutorsManager();
    
}
