package it.velreria.app.engine.model;

/**
 * Questa classe raccoglie i flag di stato dell'applicazione in cui vengono memorizzate
 * informazioni di registrazione dell'utente e di aggiornamenti dell'applicazione
 */
public class DM_State {
	public long last_app_update_ignore = -1;
	public boolean registrationCodeRequired = false;
	public boolean registrationDone = false;


	/**
	 * Restores the field initializer values. Keep both in step when adding a flag.
	 */
	public void reset() {
		last_app_update_ignore = -1;
		registrationCodeRequired = false;
		registrationDone = false;
	}

	String line = "\n";

	@Override
	public String toString() {
		// last_app_update_ignore is not part of this text.
		String result  = "registred = " + registrationDone + line
				+ "reg-code required = " + registrationCodeRequired;

		return   result;
	}
}
