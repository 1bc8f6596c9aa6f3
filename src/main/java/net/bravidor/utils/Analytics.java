/*
 * One lazily created shared instance turns each event into a single debug line.
 */
package net.bravidor.utils;

/**
 * Analytics events (category, action, label). A plain stand-in: each event is written to the
 * log and sent nowhere.
 */
public class Analytics {

    private static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void trackEvent(String category, String action, String label) {
        // String concatenation writes a null part as "null", so an event with missing parts is
        // still logged and never throws.
        Logger2.debug("Analytics", category + " | " + action + " | " + label);
    }
}
