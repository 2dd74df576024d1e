/*
 * Job queue priority levels; HttpNetworkJob's default constructor uses MID.
 */
package com.dalvano.jobs;

public class JobPriority {

    public static int LOW = 0;
    public static int MID = 500;
    public static int HIGH = 1000;
}
