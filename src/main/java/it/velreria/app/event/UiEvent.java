/*
 * Foreground event with a Bundle payload, timestamped at construction.
 */
package it.velreria.app.event;

import android.os.Bundle;

public class UiEvent extends OnForegroundEvent {
	public Bundle data;
	
	public UiEvent(int eventType, Bundle data) {
		super(eventType, System.currentTimeMillis());
		this.data = data;
	}
}
