/*
 * Callback that callers use to send informational and error log lines.
 */
package com.ca.arcflash.ha.vmwaremanager;

public interface WriteLogInterface {
    public void printInfoLog(String logString);
    public void printErrorLog(String logString);
}
