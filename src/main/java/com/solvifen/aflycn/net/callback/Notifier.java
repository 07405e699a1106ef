/*
 * Holder of a no-op refresh hook that subclasses may override.
 */
package com.solvifen.aflycn.net.callback;

public class Notifier {
    public void refresh() {}
}
