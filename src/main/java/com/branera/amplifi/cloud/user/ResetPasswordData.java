/*
 * Holds the integer reset field read from a password reset reply.
 */
package com.branera.amplifi.cloud.user;

public class ResetPasswordData {
    private int reset;

    public int getReset() {
        return reset;
    }
}
