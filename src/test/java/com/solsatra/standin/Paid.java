package com.solsatra.standin;

/** Test code only: switches the stand-in server to paid answers, and back. */
public final class Paid {
    private Paid() {
    }

    public static void set(boolean paid) {
        StandInServer.paid = paid;
    }
}
