package com.parse;

/**
 * Test-only: Parse keeps static state, and Robolectric reuses its class loader from test to test.
 */
public class ParseTestHooks {

    /** Lets the next Application.onCreate initialise Parse again. */
    public static void destroy() {
        Parse.destroy();
    }

    /** Retries a failed request after a millisecond instead of a second, doubling as before. */
    public static void fastRetries() {
        ParseRequest.setDefaultInitialRetryDelay(1L);
    }
}
