/*
 * Carries only an error message, which stays null until a sender sets it.
 */
package com.teldelor.exceed.event;

public class DomainInfoReadyEvent {
    public String errorMessage;
}
