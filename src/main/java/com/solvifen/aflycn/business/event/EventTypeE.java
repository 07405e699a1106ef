package com.solvifen.aflycn.business.event;

/**
 * An empty class. Instances differ only by type, never by data.
 */
public class EventTypeE {
}
