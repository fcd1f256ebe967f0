/* Stand-in for the Adjust SDK (stubs/): records and logs what it is given; no server is reached. */
package com.adjust.sdk;

public enum LogLevel { ERROR }
