/*
 * Tracks one named flow, such as registration or instance change, with a result that stays
 * RESULT_UKNOW (-1) until success or error is set.
 */
package it.velreria.app.engine.model;

public class DM_Flow
{
	public String type = null;
	public boolean completed = false;
	public int result = RESULT_UKNOW;
	
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_UKNOW = -1;
	
	public static final String REGISTRATION_CODE_FLOW = "REGISTRATION_CODE_FLOW";
	public static final String CHANGE_INSTANCE_FLOW = "CHANGE_INSTANCE_FLOW";
	
	
}
