/*
 * Entry screen of the MDM module. It initializes MDMFacade with the launch extras, stores the
 * server URL and app key from them, starts MDMComplianceService, asks for device admin if needed,
 * and shows device info with a way on to the violations list.
 */
package it.velreria.mdm.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import it.velreria.mdm.MDMFacade;
import it.velreria.mdm.R;
import it.velreria.mdm.model.ConfigurationAPI;
import it.velreria.mdm.service.MDMComplianceService;
import it.velreria.mdm.ui.fragments.MDMDeviceInfoFragment;
import it.velreria.mdm.ui.fragments.ViolationsFragment;

/**
 * Activity del modulo MDM (avviata dal launcher con i parametri del modulo):
 * configura l' agente MDM, chiede l' amministratore del dispositivo e mostra lo stato del device.
 */
public class MDMStatusActivity extends FragmentActivity implements MDMDeviceInfoFragment.OnFragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mdmstatus);

		Bundle extras = getIntent().getExtras();

		// Runs even when extras are null, so the facade exists before getInstance is used below.
		MDMFacade.init(extras, getApplicationContext());
		if (extras != null) {
			ConfigurationAPI conf = MDMFacade.getInstance().getConfigurationAPI();
			String url = extras.getString("base_url");
			// Endpoint paths are appended to this URL, so a trailing slash is added: server/mdm
			// becomes server/mdm/; a null URL is passed on as null.
			if (url != null && !url.endsWith("/")) {
				url = url + "/";
			}
			conf.setServerBaseUrl(url);
			// The app key becomes the client secret that APIController sends as the bearer token.
			conf.setClientSecret(extras.getString("app_key"));

			// Controllo di conformita': il servizio di stato MDM e' questo modulo
			Intent compliance = new Intent(this, MDMComplianceService.class);
			compliance.putExtras(extras);
			// The service receives every launch extra plus id_service_mdm_status, copied from the
			// launcher's service id extra.
			compliance.putExtra("id_service_mdm_status", extras.getString("it.velreria.PI_SERVICE_ID"));
			startService(compliance);
		}
		MDMFacade.getInstance().activateAdminIfDisabled();

		// The fragment manager restores the fragment after a recreation, so it is added only on
		// first creation to avoid a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.mdmstatus_container, MDMDeviceInfoFragment.newInstance(extras))
				.commit();
		}
	}

	public void goToViolations(Bundle bundle) {
		// Added to the back stack, so Back returns to the device info fragment.
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.mdmstatus_container, ViolationsFragment.newInstance(bundle))
			.addToBackStack(null)
			.commit();
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}
}
