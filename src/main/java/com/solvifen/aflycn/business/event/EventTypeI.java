/*
 * Declares no fields or methods; an instance carries only its type.
 */
package com.solvifen.aflycn.business.event;

public class EventTypeI {
}
