/*
 * Holds one process-wide log writer and forwards error and info messages to it, dropping them
 * while no writer is set.
 */
package com.ca.arcflash.ha.vmwaremanager;

/**
 * singleton of logging
 * 
 */
public class LogSingleton {
    private static final LogSingleton instance = new LogSingleton();
    /**
     * Volatile so that a writer set on one thread is seen by threads logging on others.
     */
    private volatile WriteLogInterface writer;

    public static LogSingleton getInstance() {
        return instance;
    }

    public void setLogWriter(WriteLogInterface writer) {
        this.writer = writer;
    }

    public void printErrorLog(String msg) {
        if (this.writer != null) {
            this.writer.printErrorLog(msg);
        }
    }

    public void printInfoLog(String msg) {
        if (this.writer != null) {
            this.writer.printInfoLog(msg);
        }
    }
}
