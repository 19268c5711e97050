/*
 * Receives each reply Message that DM_Module's handler gets from the engine.
 */
package it.velreria.engine.shared;

import android.os.Message;

public interface DM_ModuleCallback {
	
	public void onReceive(Message msg);

}
