/*
 * Walks through renewing an expired service. Tapping Premium news shows the renew message without
 * fetching packages. Confirming lists the packages, then a package's offer, then the pay dialog,
 * where credit card is refused with a toast. An activation code is rejected until StandIns.dm
 * registers it, and while rejected, service 111 stays expired on the server and locally. Once the
 * code is accepted, the app returns to the main activity and the local expiry date and flag match
 * the server's.
 */
package it.velreria.app.ui.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import it.velreria.app.DM_App;
import it.velreria.app.ui.activities.DM_MainActivity;
import it.velreria.pedemontana.R;

import java.util.List;

import org.junit.Test;

import host.AppTest;
import server.StandIns;

/** An expired service: dialog 244, the renewal packages, a pay mode, an activation code. */
public class SubscriptionTest extends AppTest {

	@Test
	public void anExpiredServiceIsRenewedOnlyByABoughtActivationCode() {
		start();
		host.click("Pedemontana");
		host.click("OK");
		String client = DM_App.dmData.data.info.getUniqueId();

		host.click("Premium news");
		assertTrue(host.texts().contains(host.app.getString(R.string.message_renew_subscriprion)));
		// Tapping the expired item alone must not request the renewal packages.
		assertFalse(StandIns.dm.requests().contains("renewalPackages"));

		host.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.activity() instanceof SubscriptionPackagesListDialog);
		host.click("Notizie premium");
		assertTrue(host.texts().contains("365 giorni"));
		// The double space is part of the row text as the dialog builds it.
		host.click("Annuale  39.99EUR");

		assertTrue(host.activity() instanceof SubscriptionPayDialog);
		host.click("CREDITCARD");
		assertEquals(host.app.getString(R.string.paymode_not_supported), last(host.toasts()));

		host.click(host.app.getString(R.string.activation_code));
		enterCode("NEWS-0365");
		// The failure toast adds the server's status code and message on a new line after the
		// app's own text.
		assertEquals(host.app.getString(R.string.msg_scratch_code_not_valid) + "\n403 Codice di attivazione non valido", last(host.toasts()));
		assertEquals("1", StandIns.dm.serviceStatus(client, "111")[1]);
		assertEquals("1", DM_App.dmData.data.getServiceStatusByServiceId("111").getExpired());

		// Registering the code under R2 makes the same code valid on the second try.
		StandIns.dm.registerActivationCode("R2", "NEWS-0365");
		enterCode("NEWS-0365");
		assertEquals(host.app.getString(R.string.msg_scratch_code_valid), last(host.toasts()));
		assertTrue(host.activity() instanceof DM_MainActivity);
		String[] renewed = StandIns.dm.serviceStatus(client, "111");
		assertEquals("0", renewed[1]);
		// The new expiry is whatever the server set, so it is read from StandIns.dm and compared
		// with the local copy instead of being fixed in the test.
		assertArrayEquals(new String[] {renewed[0], "0"}, new String[] {
				DM_App.dmData.data.getServiceStatusByServiceId("111").getExpireDate(),
				DM_App.dmData.data.getServiceStatusByServiceId("111").getExpired()});
	}

	private void enterCode(String code) {
		((EditText) host.activity().findViewById(R.id.codeEdit)).setText(code);
		host.click(host.app.getString(R.string.send));
	}

	/**
	 * Returns the newest toast; an empty list makes get(-1) throw.
	 */
	private static String last(List<String> toasts) {
		return toasts.get(toasts.size() - 1);
	}
}
