/*
 * Carries no data, so only its type tells it apart from other events.
 */
package com.teldelor.exceed.event;

public class RefreshCatalogEvent {
}
