/*
 * Holds a compliance summary (unmanaged flag, violation count, alert totals and an enforcement
 * action) and builds it from a JSON object. Parsing is lenient: each field is read on its own, so
 * a bad or absent field keeps its default and only logs a warning.
 */
package it.velreria.mdm.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MDMCompilance {

	private static final String TAG = MDMCompilance.class.getSimpleName();

	// ATTRIBUTES
	private boolean _unmanaged;
	private int _violations;
	private int _alertsTotal;
	private int _alertsSent;
	private String _enforcementAction;

	// GETTERS / SETTERS
	public boolean is_unmanaged() {
		return _unmanaged;
	}
	public void set_unmanaged(boolean _unmanaged) {
		this._unmanaged = _unmanaged;
	}
	public int get_violations() {
		return _violations;
	}
	public void set_violations(int _violations) {
		this._violations = _violations;
	}
	public int get_alertsTotal() {
		return _alertsTotal;
	}
	public void set_alertsTotal(int _alertsTotal) {
		this._alertsTotal = _alertsTotal;
	}
	public int get_alertsSent() {
		return _alertsSent;
	}
	public void set_alertsSent(int _alertsSent) {
		this._alertsSent = _alertsSent;
	}
	public String get_enforcementAction() {
		return _enforcementAction;
	}
	public void set_enforcementAction(String _enforcementAction) {
		this._enforcementAction = _enforcementAction;
	}

	public static MDMCompilance fromJSON(JSONObject json) {

		// A null JSON object yields null rather than an empty summary.
		MDMCompilance result = null;
		if(json!=null) {
			result = new MDMCompilance();

			String tmp= "";

			// tmp is set to the field name before each read so the warning names the field that
			// failed. For example {"violations": 2} gives violations 2, unmanaged false, both
			// alert counts 0 and a null action, with four warnings logged.
			try { tmp = "unmanaged";
			result.set_unmanaged(json.getBoolean(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

			try { tmp = "violations";
			result.set_violations(json.getInt(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

			try { tmp = "alertsTotal";
			result.set_alertsTotal(json.getInt(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

			try { tmp = "alertsSent";
			result.set_alertsSent(json.getInt(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }

			try { tmp = "enforcementAction";
			result.set_enforcementAction(json.getString(tmp)); } catch (JSONException e) { Log.w(TAG, "FROM JSON : field missing or incompatible : " +tmp); }
		}
		return result;
	}
}
