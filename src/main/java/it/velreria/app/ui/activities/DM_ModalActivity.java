/*
 * Base for activities opened as a modal service step: when the intent carries "MODAL_SERVICE_ID",
 * the id is kept, and if a subclass has called setCompleted before destruction, onDestroy posts a
 * CompletedServiceEvent with that id on EventBus.
 */
package it.velreria.app.ui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import de.greenrobot.event.EventBus;

import it.velreria.app.event.CompletedServiceEvent;

public abstract class DM_ModalActivity extends ActionBarActivity {

	private String serviceId;
	private boolean modal = false;
	protected boolean completed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			if(extras.containsKey("MODAL_SERVICE_ID")) {
				modal = true;
				serviceId = extras.getString("MODAL_SERVICE_ID");
			}
		}
	}
	
	protected void setCompleted() {
		completed = true;
	}
	
	private void notifyComplete() {
		EventBus.getDefault().post(new CompletedServiceEvent("it.velreria.pedemontana", serviceId, null));
		
	}
	
	@Override
	protected void onDestroy() {
		if(modal && completed) {
			notifyComplete();
		}
		super.onDestroy();
	}
}
