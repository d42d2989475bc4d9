/*
 * Holds process-wide lock objects as static fields, so all code that synchronizes on or locks the
 * same field shares one monitor or lock.
 */
package net.sf.zalvetro.rxmonitor;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MyLock {

    public static final Object lockUI = new Object();
    public static final Object lockFileInfoDatabase = new Object();
    public static final Object lockDatabaseUpgrade = new Object();
    public static final Object lockCallback = new Object();
    public static ReentrantLock lockMapUI = new ReentrantLock();
    /**
     * A read-write lock lets several readers hold the read lock at once, while a writer gets
     * exclusive access.
     */
    public static ReadWriteLock lockRWCurrentNetworkInfo = new ReentrantReadWriteLock();
    public static ReadWriteLock lockRWCurrentMap = new ReentrantReadWriteLock();
    public static ReadWriteLock lockRWSessions = new ReentrantReadWriteLock();
}
