/*
 * Runs the client side of each server operation and folds the replies into the shared app model.
 * Most public methods take a DM_CallbackMessage, skip all work when resp.noNewtworkFAllback() is
 * true, call one DM_ServerCalls method, store the reply on the message with setResults and, when
 * the result is "ok", parse the "entity" XML into DM_Data or DM_App.dmData. IOException becomes
 * "noConnection" and any other exception becomes "error", and the same message is returned to the
 * caller. Some methods chain the others: changeInstance runs getInstanceList, checkRegistration
 * and forceUpdate. getContents runs checkUpdate, getServices, getMenu and getThemes, and getThemes
 * downloads images through the file cache. The login and logout methods also read a dm-forceUpdate
 * header and, when it is present, start the same content refresh.
 */
package it.velreria.app.engine.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;

import it.velreria.app.DM_App;
import it.velreria.app.engine.DM_Config;
import it.velreria.app.engine.DM_Constants;
import it.velreria.app.engine.helpers.DM_Data;
import it.velreria.app.engine.messaging.DM_CallbackMessage;
import it.velreria.app.engine.model.DM_Analytics_Conf;
import it.velreria.app.engine.model.DM_MenuInterface;
import it.velreria.app.engine.model.DM_PushData;
import it.velreria.app.engine.model.DM_ServiceStatus;
import it.velreria.app.engine.model.DM_Theme;
import it.velreria.app.engine.parsers.DM_InstanceListParser;
import it.velreria.app.engine.parsers.DM_MenuParser;
import it.velreria.app.engine.parsers.DM_PushDataParser;
import it.velreria.app.engine.parsers.DM_RenewalPackagesParser;
import it.velreria.app.engine.parsers.DM_SA_ConfigurationParser;
import it.velreria.app.engine.parsers.DM_ServiceParser;
import it.velreria.app.engine.parsers.DM_ServiceStatusParser;
import it.velreria.app.engine.parsers.DM_ServiceStatusXmlCreator;
import it.velreria.app.engine.parsers.DM_ThemeParser;
import it.velreria.app.engine.parsers.DM_UserInfoParser;
import it.velreria.app.event.DialogEvent;
import it.velreria.app.event.UiEvent;
import it.velreria.app.ui.dialogs.NotificationDialog;
import it.velreria.app.utils.DM_Utils;
import it.velreria.app.utils.EngineFileCache;
import it.velreria.app.utils.LogUtils;
import it.velreria.engine.shared.model.DM_InstanceListElement;
import it.velreria.engine.shared.model.DM_UserInfo;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Works on the message it is given plus the static DM_Data and DM_App.dmData models, so calls that
 * change the instance, user or menu are seen by every later call. The only state of its own is the
 * file cache, the mapper and the image maps near the end of the class.
 */
public class DM_Ops {
	private final String TAG = LogUtils.makeLogTag(DM_ServerCalls.class);

	private Context context;
	/**
	 * Checked before each image request in doTheDownload and downloadMap, so an image already
	 * stored under the same file name is not fetched again.
	 */
	private EngineFileCache fc;
	/**
	 * Used only by getMenu, which serializes the parsed menu to JSON for the callback bundle.
	 */
	private ObjectMapper mapper;

	/**
	 * The context is kept for the file cache, the app version lookup, the screen size used for
	 * theme resolutions, image downloads and the messages built inside this class.
	 */
	public DM_Ops(Context c) {
		context = c;
		fc = new EngineFileCache(context);
		mapper = DM_Utils.getJacksonMapper();
	}

	/**
	 * Richiede la lista di istanze sul server. Alla fine aggiorna la struttura dati dm_app.dm_data con la nuova lista.
	 * 
	 * @return una DM_CallbackMessage
	 */
	public DM_CallbackMessage getInstanceList(DM_CallbackMessage resp) {
		LogUtils.wtf(TAG, "GET INSTANCE LIST");
		// When noNewtworkFAllback() is true, no request is made and the message only gets id 160.
		if (resp.noNewtworkFAllback())
			resp.setMsgId(160);
		else {
			HashMap<String, String> results = null;
			try {
				results = DM_ServerCalls.instanceList();

				resp.setResults(results);

				// The branch relies on resp.bundleMsgResult as left by setResults; the instance
				// list in DM_Data is replaced only on "ok".
				if (resp.bundleMsgResult.equals("ok")) {
					String xml = results.get("entity");
					LogUtils.wtf(TAG, "" + xml);

					// A parse failure is only logged, so the previous instance list stays in
					// DM_Data while the result still reads "ok".
					try {
						DM_InstanceListParser instanceListParser = new DM_InstanceListParser(xml);
						DM_Data.getHelper().getData().instances = instanceListParser.getInstances();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (IOException e) {
				// The network and non-network failures of the request are told apart only here;
				// callers such as changeInstance test for "error", "maintenance" and "ok" but not
				// for "noConnection".
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}
		}

		return resp;
	}

	public DM_CallbackMessage requestUniqueID(DM_CallbackMessage resp) {

		if (!resp.noNewtworkFAllback()) {
			HashMap<String, String> results = null;
			try {
				// Unlike getInstanceList, no message id is set when the network check fails; the
				// message comes back unchanged.
				results = DM_ServerCalls.getUniqueID();
				LogUtils.wtf(TAG, "GET UNIQUE ID");
				resp.setResults(results);

				if (resp.bundleMsgResult.equals("ok")) {
					// HashMap.get gives null when the header is missing, so an "ok" reply without
					// dm-uniqueClientId stores a null unique id.
					String uniqueClientIdValue = results.get("dm-uniqueClientId");
					DM_Data.getHelper().getData().info.setUniqueId(uniqueClientIdValue);
				}
			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}
		}

		return resp;
	}
	
	public DM_CallbackMessage activationCode(DM_CallbackMessage resp) {

		if (!resp.noNewtworkFAllback()) {
			HashMap<String, String> results = null;
			try {

				// The extras are read inside the try, so missing extras end as "error" rather than
				// as an exception to the caller. The only effect of this method is what setResults
				// puts on the message.
				String renewalId = resp.extras.getString("RENEWAL_ID");
				String activationCode = resp.extras.getString("ACTIVATION_CODE");

				results = DM_ServerCalls.activationCode(renewalId, activationCode);

				resp.setResults(results);
			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}
		}

		return resp;
	}

	public DM_CallbackMessage loginWithFacebook(DM_CallbackMessage resp) {

		if (!resp.noNewtworkFAllback()) {
			HashMap<String, String> results = null;
			// resp.extras is read before the try block, so it must be non-null here; a null bundle
			// throws out of the method instead of becoming "error".
			String ACCESS_TOKEN = resp.extras.getString("ACCESS_TOKEN");
			String msg_profile_changed = null;
			try {

				results = DM_ServerCalls.doFBLogin(ACCESS_TOKEN);

				// PASSO ALLA CALLBACK IL RETURN CODE
				resp.setResults(results);

				// SE TUTTO E' ANDATO BENE AGGIORNO LO USER INFO
				// E LO METTO IN DM_DATA
				if (resp.bundleMsgResult.equals("ok")) {
					// A fresh DM_UserInfo is built from the reply headers and then filled by the
					// parser. currentUser is swapped only when parsing completes, so an XML error
					// keeps the previous user while the result stays "ok". The Facebook path
					// stores no username or password, which autologin reads later.
					DM_UserInfo userInfo = new DM_UserInfo();

					// devo settare l'access token di questo login
					String accessToken = results.get("dm-accessToken");
					userInfo.setAccessToken(accessToken);

					// devo settare lo user token di questo login
					String dmUserToken = results.get("dm-userToken");
					userInfo.setUserToken(dmUserToken);

					// aggiorno il nome della org
					String dmOrganization = results.get("dm-organization");
					userInfo.setOrganization(dmOrganization);

					// parsing del body di risposta
					try {
						String xml = results.get("entity");
						DM_UserInfoParser parser = new DM_UserInfoParser(xml, userInfo);
						parser.doParse();

						// update user info
						DM_Data.getHelper().getData().currentUser = userInfo;

					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					}
				}

				// This header is applied whatever the result was, so a failed login can still
				// change the stored registration code.
				try {
					if (results.containsKey("dm-registrationCode")) {
						String serverRegistrationCode = results.get("dm-registrationCode");
						LogUtils.wtf(TAG, "SERVER GAVE ME THIS REGISTRATION CODE = " + serverRegistrationCode);
						DM_Data.getHelper().getData().info.setRegistrationCode(serverRegistrationCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (results.containsKey("dm-forceUpdate")) {
						// Only captured here; the refresh it triggers runs after the catch blocks,
						// once the login outcome is fixed on resp.
						msg_profile_changed = results.get("dm-forceUpdate");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}

			// SE DURANTE IL LOGIN SONO CAMBIATE
			// DELLE COSE NELLA ORGANIZZAZIONE....
			// FORZO L'AGGIORNAMENTO

			if (msg_profile_changed != null) {
				Bundle b = new Bundle();
				b.putString("msg_profile_changed", msg_profile_changed);
				resp.setCustomBundle(b);
				resp.setResponseType(1);
				forceUpdate(resp.messenger);
			}
		}

		return resp;
	}

	public DM_CallbackMessage login(DM_CallbackMessage resp) {

		if (!resp.noNewtworkFAllback()) {
			HashMap<String, String> results = null;
			String PASSWORD = null;
			String USERNAME = null;
			// USERNAME and PASSWORD come from extras outside the try, so resp.extras must be
			// non-null.
			USERNAME = resp.extras.getString("USERNAME");
			PASSWORD = resp.extras.getString("PASSWORD");
			String msg_profile_changed = null;
			try {

				results = DM_ServerCalls.doLogin(USERNAME, PASSWORD);

				// PASSO ALLA CALLBACK IL RETURN CODE
				resp.setResults(results);

				// SE TUTTO E' ANDATO BENE AGGIORNO LO USER INFO
				// E LO METTO IN DM_DATA
				if (resp.bundleMsgResult.equals("ok")) {
					// The password is kept in the user record because autologin later replays
					// doLogin with exactly these two values.
					DM_UserInfo userInfo = new DM_UserInfo();
					userInfo.setUserName(USERNAME);
					userInfo.setPassword(PASSWORD);

					// devo settare l'access token di questo login
					String accessToken = results.get("dm-accessToken");
					userInfo.setAccessToken(accessToken);

					// devo settare lo user token di questo login
					String dmUserToken = results.get("dm-userToken");
					userInfo.setUserToken(dmUserToken);

					// aggiorno il nome della org
					String dmOrganization = results.get("dm-organization");
					userInfo.setOrganization(dmOrganization);

					// parsing del body di risposta
					try {
						String xml = results.get("entity");
						DM_UserInfoParser parser = new DM_UserInfoParser(xml, userInfo);
						parser.doParse();

						// update user info
						DM_Data.getHelper().getData().currentUser = userInfo;

					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					}
				}

				try {
					if (results.containsKey("dm-registrationCode")) {
						String serverRegistrationCode = results.get("dm-registrationCode");
						LogUtils.wtf(TAG, "SERVER GAVE ME THIS REGISTRATION CODE = " + serverRegistrationCode);
						DM_Data.getHelper().getData().info.setRegistrationCode(serverRegistrationCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (results.containsKey("dm-forceUpdate")) {
						msg_profile_changed = results.get("dm-forceUpdate");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}

			if (msg_profile_changed != null) {
				Bundle b = new Bundle();
				b.putString("msg_profile_changed", msg_profile_changed);
				resp.setCustomBundle(b);
				resp.setResponseType(1);
				forceUpdate(resp.messenger);
			}
		}

		return resp;
	}

	public DM_CallbackMessage mdmEnroll(DM_CallbackMessage resp) {
		if (!resp.noNewtworkFAllback()) {
			HashMap<String, String> results = null;
			String TICKET = resp.extras.getString("TICKET");

			try {
				// START_PROGRESS is posted before the request, and the finally block always posts
				// STOP_PROGRESS, so the progress UI is closed on success, on a server error and on
				// an exception.
				EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.START_PROGRESS.ordinal(), null));
				results = DM_ServerCalls.doMDMEnroll(TICKET);

				resp.setResults(results);

				if (resp.bundleMsgResult.equals("ok")) {
					String xml = results.get("entity");
					LogUtils.wtf(TAG, "" + xml);

					// Dopo l'aggiornamento della lista istanze eseguo il
					// changeInstance:
					try {
						DM_InstanceListParser instanceListParser = new DM_InstanceListParser(xml);
						ArrayList<DM_InstanceListElement> instances = instanceListParser.getInstances();
						DM_Data.getHelper().getData().instances = instances;

						if (instances != null)
							DM_Data.getHelper().getData().instances = instances;

						// The choice depends on the list size. With exactly one instance, for
						// example [A], a new message with id 182, a null messenger and
						// INSTANCE_CODE=A is sent to changeInstance with forceChange true, which
						// skips the server lookup. With two or more, the user is asked through the
						// instance-list dialog. An empty or null list changes nothing else, and
						// the result of changeInstance is discarded.
						if (instances != null && instances.size() == 1) {
							Bundle bundle = new Bundle();
							bundle.putString("INSTANCE_CODE", instances.get(0).code);
							changeInstance(new DM_CallbackMessage(context, null, bundle, 182), true);
						} else if (instances != null && instances.size() > 1) {
							// Chiedo all'utente di scegliere l'istanza
							EventBus.getDefault().post(new DialogEvent(NotificationDialog.DIALOG_SHOW_INSTANCE_LIST, ""));
						}


					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Notifico l'utente che c'è stato un problema
					EventBus.getDefault().post(new DialogEvent(NotificationDialog.DIALOG_GENERIC_ERROR, resp.bundleMsgMessage));
				}
			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}finally {
				EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.STOP_PROGRESS.ordinal(), null));
			}

		}

		return resp;
	}

	public DM_CallbackMessage mdmRetire(DM_CallbackMessage resp) {
		if (!resp.noNewtworkFAllback()) {
			HashMap<String, String> results = null;

			try {
				EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.START_PROGRESS.ordinal(), null));
				results = DM_ServerCalls.doMDMRetire();

				resp.setResults(results);

				if (resp.bundleMsgResult.equals("ok")) {
					String xml = results.get("entity");
					LogUtils.wtf(TAG, "" + xml);

					// Dopo l'aggiornamento della lista istanze eseguo il
					// changeInstance:
					try {
						DM_InstanceListParser instanceListParser = new DM_InstanceListParser(xml);
						ArrayList<DM_InstanceListElement> instances = instanceListParser.getInstances();
						DM_Data.getHelper().getData().instances = instances;

						if (instances != null)
							DM_Data.getHelper().getData().instances = instances;

						// Unlike mdmEnroll, any non-empty list switches straight to its first
						// element, so [A, B] selects A without asking the user.
						if (instances != null && instances.size() > 0) {
							Bundle bundle = new Bundle();
							bundle.putString("INSTANCE_CODE", instances.get(0).code);
							changeInstance(new DM_CallbackMessage(context, null, bundle, 182), true);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Notifico l'utente che c'è stato un problema
					EventBus.getDefault().post(new DialogEvent(NotificationDialog.DIALOG_GENERIC_ERROR, resp.bundleMsgMessage));
				}
			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}finally {
				EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.STOP_PROGRESS.ordinal(), null));
			}

		}

		return resp;
	}

	/**
	 * Builds message id 14 with msg_force_update true, so getContents skips checkUpdate and
	 * fetches services, menu and themes at once. msg_show_result false goes to the callback as
	 * "0". The caller's messenger is reused so the refresh reports to the same client.
	 */
	private DM_CallbackMessage forceUpdate(Messenger messenger) {
		Bundle c = new Bundle();
		c.putBoolean("msg_show_result", false);
		c.putBoolean("msg_force_update", true);
		DM_CallbackMessage opResponse = new DM_CallbackMessage(context, messenger, c, 14);
		return getContents(opResponse);
	}

	public DM_CallbackMessage logout(DM_CallbackMessage resp) {

		if (!resp.noNewtworkFAllback()) {
			HashMap<String, String> results = null;
			String msg_profile_changed = null;
			try {

				results = DM_ServerCalls.doLogout();

				// PASSO ALLA CALLBACK IL RETURN CODE
				resp.setResults(results);

				// SE TUTTO E' ANDATO BENE AZZERO LO USER INFO IN DM_DATA
				if (resp.bundleMsgResult.equals("ok")) {
					// An empty DM_UserInfo is stored instead of null, so later reads of
					// currentUser still find an object.
					DM_Data.getHelper().getData().currentUser = new DM_UserInfo();
				}

				try {
					if (results.containsKey("dm-registrationCode")) {
						String serverRegistrationCode = results.get("dm-registrationCode");
						LogUtils.d(TAG, "SERVER REGISTRATION CODE = " + serverRegistrationCode);
						DM_Data.getHelper().getData().info.setRegistrationCode(serverRegistrationCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (results.containsKey("dm-forceUpdate")) {
						msg_profile_changed = results.get("dm-forceUpdate");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}
			
			if (msg_profile_changed != null) {
				Bundle b = new Bundle();
				b.putString("msg_profile_changed", msg_profile_changed);
				resp.setCustomBundle(b);
				resp.setResponseType(1);
				forceUpdate(resp.messenger);
			}
		}

		return resp;
	}

	public DM_CallbackMessage pushAck(DM_CallbackMessage resp) {
		// pushAck does not check noNewtworkFAllback(); it always attempts the request and relies
		// on the queue below when it fails.
		String messageId = resp.extras.getString("MESSAGE_ID");
		String ackType = resp.extras.getString("ACK_TYPE");

		try {
			HashMap<String, String> results = DM_ServerCalls.pushAck(messageId, ackType);

			// A null reply neither removes nor queues the ack. A reply without "dm-result" throws,
			// and the catch block then queues the ack.
			if (results != null) {
				if (results.get("dm-result").compareTo("ok") == 0) {
					// Se l'ack è andato a buon fine rimuovo l'ack dalla coda
					// persistente
					DM_Data.getHelper().data.pushManager.removeAck(messageId);
				} else {
					// Se l'ack non è andato a buon fine aggiungo l'ack alla
					// coda persistente
					DM_Data.getHelper().data.pushManager.addAck(messageId, ackType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure removes and then re-adds the ack for messageId with ackType, so the ack
			// is left in the persistent queue of pushManager.
			DM_Data.getHelper().data.pushManager.removeAck(messageId);
			DM_Data.getHelper().data.pushManager.addAck(messageId, ackType);
		}

		return resp;

	}

	public DM_CallbackMessage pushTail(DM_CallbackMessage resp) {

		// Expired stored push messages are deleted before new ones are fetched, and this runs even
		// when the request below fails.
		DM_Data.getHelper().data.pushManager.deletePushMessageExpired();

		boolean success = true;

		try {
			HashMap<String, String> results = DM_ServerCalls.pushTail();
			resp.setResults(results);

			if (results == null) {
				LogUtils.d(TAG, "PUSH TAIL RESULTS ARE NULL");
				success = false;
			} else if (results.get("dm-result").compareTo("ok") != 0) {
				success = false;
				LogUtils.d(TAG, "PUSH TAIL FAILED WITH " + results.get("dm-result") + " - " + results.get("dm-returnMessage"));
			} else if (results.get("dm-result").compareTo("ok") == 0) {

				LogUtils.d(TAG, "PUSH TAIL RESULTS = " + results.get("entity"));

				DM_PushDataParser xmlParser = new DM_PushDataParser(results.get("entity"));

				// devo mandare l'ack con la lista dei messaggi acquisiti
				StringBuilder idMessages = new StringBuilder();

				// ok popolo la lista di messaggi di pushData
				ArrayList<DM_PushData> messages = new ArrayList<DM_PushData>();
				messages = xmlParser.getMessages();

				// Each fetched message is added to the persistent list, and its id is appended
				// with a comma before every id except the last. For example, ids 7, 9 and 12 give
				// "7,9,12" for one ack-engine call.
				for (int i = 0; i < messages.size(); i++) {
					/*
					 * Popolo la lista dei messaggi della coda persistente con
					 * gli ID messaggio provenienti dall'engine
					 */
					DM_Data.getHelper().data.pushManager.messages.add(messages.get(i));

					/*
					 * idMessages è la lista degli ID dei messaggi da mandare
					 * nella chiamata di ack-engine
					 */

					idMessages = idMessages.append(messages.get(i).id);

					/*
					 * Fino al penultimo messaggio metto una virgola
					 */
					if (i != (messages.size() - 1)) {
						idMessages = idMessages.append(",");
					}
				}

				// An empty message list sends no ack at all.
				if (idMessages.length() > 0) {

					LogUtils.d(TAG, "SEND ACK   ack-engine  FOR MSGS [" + idMessages.toString() + "]");
					HashMap<String, String> pushAckCheckResults = null;
					// A failure here is caught locally, so success stays true, and the whole
					// joined id string is queued under "ack-engine" to be sent later.
					try {
						pushAckCheckResults = DM_ServerCalls.pushAck(idMessages.toString(), "ack-engine");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (pushAckCheckResults != null)
						LogUtils.d(TAG, "PUSH ACK RESULTS = " + pushAckCheckResults.get("dm-result") + " - " + pushAckCheckResults.get("dm-returnCode")
							+ pushAckCheckResults.get("dm-returnMessage"));

					if (pushAckCheckResults != null && "ok".equals(pushAckCheckResults.get("dm-result"))) {
						// Se l'ack è andato a buon fine rimuovo l'ack dalla
						// coda persistente
						DM_Data.getHelper().data.pushManager.removeAck(idMessages.toString());
					} else {
						// Se l'ack non è andato a buon fine aggiungo l'ack
						// alla coda persistente
						DM_Data.getHelper().data.pushManager.addAck(idMessages.toString(), "ack-engine");
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		LogUtils.d(TAG, "PUSH TAIL RESULT = " + (success ? "SUCCESS" : "FAILURE"));
		// Returns null rather than the message when the tail failed, so callers must check for
		// null before using the result.
		return (!success) ? null : resp;

	}

	public DM_CallbackMessage pushRegistration(DM_CallbackMessage resp) {
		// Both extras are read before the network check, so resp.extras must be non-null even when
		// no request is made.
		String pushAction = resp.extras.getString("PUSH_ACTION");
		String pushToken = resp.extras.getString("PUSH_TOKEN");

		if (!resp.noNewtworkFAllback()) {
			HashMap<String, String> results = null;

			try {
				results = DM_ServerCalls.pushRegistration(pushAction, pushToken);
				resp.setResults(results);
			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}
		}

		return resp;
	}

	public DM_CallbackMessage getStatus(DM_CallbackMessage resp) {
		ArrayList<DM_ServiceStatus> bundleMsgStatus = null;

		if (!resp.noNewtworkFAllback()) {
			HashMap<String, String> results = null;
			String xmlStatusService = null;

			// If building the request XML throws ParserConfigurationException, the request below
			// is still sent, with a null body.
			try {
				xmlStatusService = DM_ServiceStatusXmlCreator.createStatusUpdateXml();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			try {
				results = DM_ServerCalls.servicesStatus(xmlStatusService);
				resp.setResults(results);

				if (resp.bundleMsgResult.equals("ok")) {
					String serviceStatusXml = results.get("entity");
					DM_ServiceStatusParser tempGetStatusParser = null;
					try {
						tempGetStatusParser = new DM_ServiceStatusParser(serviceStatusXml);
						bundleMsgStatus = tempGetStatusParser.getStatus();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					/*
					 * AGGIORNO DM_DATA
					 */

					DM_Data.getHelper().getData().servicesStatusList.clear();

					if (tempGetStatusParser != null) {
						// getStatus() is called again on the parser instead of reusing
						// bundleMsgStatus, and each status is copied into the shared list.
						for (DM_ServiceStatus status : tempGetStatusParser.getStatus()) {
							try {
								DM_Data.getHelper().getData().servicesStatusList.add(status);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}

				// restituisco al core la lista di oggetti
				Bundle bundle = new Bundle();
				// The bundle is built on every reply that did not throw, including non-"ok" ones,
				// where msg_status is null. Response type 1 marks that the custom bundle carries
				// the answer.
				bundle.putParcelableArrayList("msg_status", bundleMsgStatus);
				resp.setCustomBundle(bundle);
				resp.setResponseType(1);
			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}

		}

		return resp;
	}

	public DM_CallbackMessage changeInstance(DM_CallbackMessage resp) {
		// The plain form always checks the requested code against a fresh server list before
		// switching.
		return changeInstance(resp, false);
	}
	
	
	/**
	 * Cambia il valore "instance code" in DM_Info (DM_Data).
	 * 
	 * @param resp
	 * @return una DM_CallbackMessage
	 */
	public DM_CallbackMessage changeInstance(DM_CallbackMessage resp, boolean forceChange) {
		if (!resp.noNewtworkFAllback()) {

			String currentInstance = DM_App.dmData.getData().info.getInstance();
			String requestedInstance = resp.extras.getString("INSTANCE_CODE");

			// Asking for the current instance returns "ok" with same_instance and does no server
			// work. A null requested code differs from any stored code and so goes on to the
			// switch.
			if (currentInstance != null && currentInstance.equals(requestedInstance)) {
				// no need to change instance
				Bundle b = new Bundle();
				b.putBoolean("same_instance", true);
				resp.setCustomBundle(b);
				resp.bundleMsgResult = "ok";
			} else {

				LogUtils.wtf(TAG, "PASSED INSTANCE = " + requestedInstance);

				boolean success = false;

				if (!forceChange) {

					// recupero la lista istanze dal server
					resp = getInstanceList(resp);

					if ((resp.bundleMsgResult.equals("error") || resp.bundleMsgResult.equals("maintenance")) && DM_App.dmData.getData().instances.size() <= 0) {
						success = false;
					}

					boolean found = false;
					if (resp.bundleMsgResult.equals("ok")) {
						// cerco l'istanza richiesta nella nuova lista e
						// controllo se esiste
						for (DM_InstanceListElement elem : DM_App.dmData.getData().instances) {
							// The match ignores case, so "abc" matches a listed "ABC", but the
							// stored instance is the requested text as given.
							if (elem.code.equalsIgnoreCase(requestedInstance)) {
								found = true;
								success = true;
								break;
							}
						}
					}

					// istanza richiesta non trovata
					if (!found && resp.bundleMsgResult.equals("ok")) {
						Bundle b = new Bundle();
						b.putBoolean("instance_not_found", true);
						resp.setCustomBundle(b);
						resp.bundleMsgResult = "ok";
						return resp;
					}

				} else {
					success = true;
				}

				if (success) {
					// salvo la nuova istanza in DM_Info
					DM_App.dmData.getData().info.setInstance(requestedInstance);

					// controllo registrazione su nuova instanza
					resp = checkRegistration(resp);

					// se tutto ok resetto i dati, forzo l'aggiornamento e
					// notifico la UI
					if (resp.bundleMsgResult.equals("requiredCode")) {
						// la registrazione con codice avviene sulla nuova istanza
					} else if (!resp.bundleMsgResult.equals("ok")) {
						// in caso contrario ristabilisco il valore precedente
						DM_App.dmData.getData().info.setInstance(currentInstance);
					} else {

						// The two reset calls run before forceUpdate, so the services, menu and
						// themes that the refresh writes into DM_Data are not passed through reset
						// afterwards. The DATA_UPDATE event with forceUpdate true then tells the
						// UI to redraw.
						DM_App.dmData.state.reset();
						DM_App.dmData.getData().reset();

						forceUpdate(resp.messenger);

						Bundle params = new Bundle();
						params.putBoolean("forceUpdate", true);
						EventBus.getDefault().post(new UiEvent(DM_Constants.UI_EVENTS.DATA_UPDATE.ordinal(), params));
					}
				}
			}
		}

		return resp;
	}
	
	public DM_CallbackMessage registrationCode(DM_CallbackMessage resp) {
			if (!resp.noNewtworkFAllback()) {

				String currentCode = DM_App.dmData.getData().info.getRegistrationCode();
				String requestedCode = resp.extras.getString("REGISTRATION_CODE");

				// Sending the stored code again returns "ok" with same_registration_code and makes
				// no request.
				if (currentCode != null && currentCode.equals(requestedCode)) {
					// no need to change registration code
					Bundle b = new Bundle();
					b.putBoolean("same_registration_code", true);
					resp.setCustomBundle(b);
					resp.bundleMsgResult = "ok";
				} else {
					LogUtils.wtf(TAG, "PASSED CODE = " + requestedCode);
					
					// The extras are replaced, not merged, so checkRegistration sees only these
					// two keys. For example, code "X1" gives REGISTRATION_MODE true and
					// REGISTRATION_CODE "X1", which takes the registration branch. A null code has
					// no REGISTRATION_CODE value, so checkRegistration falls back to a plain
					// check.
					Bundle extras = new Bundle();
					extras.putBoolean("REGISTRATION_MODE", true);
					extras.putString("REGISTRATION_CODE", requestedCode);
					
					resp.extras = extras;
					
					resp = checkRegistration(resp);
						// Content is refreshed only after an "ok" registration; other results come
						// back unchanged with the new extras.
						if (resp.bundleMsgResult.equals("ok"))
							forceUpdate(resp.messenger);
				}
			}

			return resp;
		}

	/**
	 * Effettua un autologin utilizzando i valori di username/password presenti
	 * in DM_App.dmData.getData().currentUser.
	 * 
	 * @param resp
	 * @return una DM_CallbackMessage.
	 */
	public DM_CallbackMessage autologin(DM_CallbackMessage resp) {

		if (!resp.noNewtworkFAllback()) {

			// Requires a stored user whose isLoggedIn() is true; otherwise the result is "error"
			// with "no logged user" and no request is made.
			if (DM_Data.getHelper().getData().currentUser != null && DM_Data.getHelper().getData().currentUser.isLoggedIn()) {

				/*
				 * L'UTENTE E' GIA' LOGGATO: USERINFO CONTIENE
				 * USERNAME E PASSWORD
				 */

				String USERNAME = DM_Data.getHelper().getData().currentUser.getUserName();
				String PASSWORD = DM_Data.getHelper().getData().currentUser.getPassword();

				HashMap<String, String> results = null;

				try {

					// Replays the stored credentials. Unlike login, this path does not read
					// dm-forceUpdate, so it never starts a content refresh.
					results = DM_ServerCalls.doLogin(USERNAME, PASSWORD);

					// PASSO ALLA CALLBACK IL RETURN CODE
					resp.setResults(results);

					// SE TUTTO E' ANDATO BENE AGGIORNO LO USER INFO
					// E LO METTO IN DM_DATA
					if (resp.bundleMsgResult.equals("ok")) {
						DM_UserInfo userInfo = new DM_UserInfo();
						userInfo.setUserName(USERNAME);
						userInfo.setPassword(PASSWORD);

						// devo settare l'access token di questo login
						String accessToken = results.get("dm-accessToken");
						userInfo.setAccessToken(accessToken);

						// devo settare lo user token di questo login
						String dmUserToken = results.get("dm-userToken");
						userInfo.setUserToken(dmUserToken);

						// aggiorno il nome della org
						String dmOrganization = results.get("dm-organization");
						userInfo.setOrganization(dmOrganization);

						// parsing del body di risposta
						try {
							String xml = results.get("entity");
							DM_UserInfoParser parser = new DM_UserInfoParser(xml, userInfo);
							parser.doParse();

							// update user info
							DM_Data.getHelper().getData().currentUser = userInfo;

						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						}
					}

					try {
						if (results.containsKey("dm-registrationCode")) {
							String serverRegistrationCode = results.get("dm-registrationCode");
							LogUtils.wtf(TAG, "SERVER GAVE ME THIS REGISTRATION CODE = " + serverRegistrationCode);
							DM_Data.getHelper().getData().info.setRegistrationCode(serverRegistrationCode);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (IOException e) {
					e.printStackTrace();
					resp.bundleMsgResult = "noConnection";
				} catch (Exception e) {
					e.printStackTrace();
					resp.bundleMsgResult = "error";
				}
			} else {
				/*
				 * ERRORE: l'utente dovrebbe essere loggato
				 */
				resp.bundleMsgResult = "error";
				resp.bundleMsgMessage = "no logged user";
			}
		}

		return resp;
	}


	public DM_CallbackMessage getContents(DM_CallbackMessage resp) {

		String newDmUrl = null;
		String newDmVersion = null;
		boolean newDmIsMandatory = false;

		// Bundle.getBoolean gives false for a missing key, so a message without these extras shows
		// no result and runs checkUpdate.
		boolean displayResults = resp.extras.getBoolean("msg_show_result");
		boolean forceUpdate = resp.extras.getBoolean("msg_force_update");
		// When the config marks the app as vertical, only services are refreshed; the menu and
		// themes below are skipped.
		boolean vertical = DM_Config.VERTICAL_APPLICATION;
		boolean success = true;
		boolean update = false;
		
		if (!resp.noNewtworkFAllback()) {

			if (forceUpdate) {
				update = true;
			} else {
				// checkUpdate replaces the result on resp; "update" from the server is what makes
				// update true here.
				resp = checkUpdate(resp);
				
				if (resp.bundleMsgResult.equals("update")){
					update = true;
					resp.bundleMsgResult = "update";
				}
				
				// Only "error" and "maintenance" stop the refresh. For example, "noConnection"
				// keeps success true with update false, so nothing is fetched and that result is
				// returned as it is.
				if ((resp.bundleMsgResult.equals("error") || resp.bundleMsgResult.equals("maintenance") ))
					success = false;
				
				LogUtils.wtf(TAG, "UPDATE " + update);
				
				// The version keys exist only when checkUpdate found a newer server version and
				// put them in the custom bundle; otherwise they stay null and false.
				if (success && resp.getCustomBundle() != null){
					if (resp.getCustomBundle().containsKey("dm-dmUrl"))
						newDmUrl = resp.getCustomBundle().getString("dm-dmUrl");
					
					if (resp.getCustomBundle().containsKey("dm-dmVersion"))
						newDmVersion = resp.getCustomBundle().getString("dm-dmVersion");
					
					if (resp.getCustomBundle().containsKey("dm-dmMandatory"))
						newDmIsMandatory = resp.getCustomBundle().getBoolean("dm-dmMandatory");
					
					LogUtils.wtf(TAG, "NEW APK URL " + newDmUrl);
					LogUtils.wtf(TAG, "NEW DM VERSION " + newDmVersion);
					LogUtils.wtf(TAG, "NEW APK IS MANDATORY? " + newDmIsMandatory);
				}
			}

			if (success && update) {
				resp = getServices(resp);

				// Each fetch rewrites bundleMsgResult, so the first step that does not return "ok"
				// stops the later steps.
				if (!resp.bundleMsgResult.equals("ok"))
					success = false;
			}

			if (!vertical) {

				if (success && update) {
					resp = getMenu(resp);

					if (!resp.bundleMsgResult.equals("ok"))
						success = false;
				}

				if (success && update) {
					// The return value of getThemes is ignored, so a theme failure never changes
					// success.
					getThemes();
				}
			}

			try {
				// These keys go into resp.getData(), not the custom bundle, and any exception
				// while writing them is only logged.
				resp.getData().putString("msg_show_result", (displayResults == true) ? "1" : "0");

				// "update" overrides the "ok" left by getServices or getMenu. For example,
				// checkUpdate "update", services "ok" and menu "ok" give a final "update", while a
				// menu "error" gives "error".
				if (update) {
					resp.bundleMsgResult = "update";
				}

				if (!success) {
					resp.bundleMsgResult = "error";
				}else{
					// The new-version fields are written only on success, and they may be null
					// when no newer version was found.
					resp.getData().putString("msg_new_dm_url", newDmUrl);
					resp.getData().putString("msg_new_dm_version", newDmVersion);
					resp.getData().putBoolean("msg_new_dm_is_mandatory", newDmIsMandatory);
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return resp;
	}
	

	public DM_CallbackMessage checkUpdate(DM_CallbackMessage resp) {
		if (!resp.noNewtworkFAllback()) {
			HashMap<String, String> results = null;

			try {
				// The current menu's interface number is sent, so data.dmMenu must already be set;
				// a null menu ends as "error".
				results = DM_ServerCalls.checkUpdate(DM_Data.getHelper().data.dmMenu.getInterfaceNumber());
				resp.setResults(results);

				String cv = DM_Utils.getAppVersion(context);
				String av = results.get("dm-dmVersion");

				LogUtils.wtf(TAG, "CURRENT DESKTOP MATE VERSION IS: " + cv);
				LogUtils.wtf(TAG, "SERVER AVAILABLE DESKTOP MATE VERSION IS: " + av);

				if (av != null) {
					// Both strings are turned into doubles by DM_Utils.parseVersion, and only a
					// strictly larger server value builds the bundle. For example, if they parse
					// to 2.1 and 2.3 the bundle is set, while equal values leave resp unchanged.
					double currentVersion = DM_Utils.parseVersion(cv);
					double newVersion = DM_Utils.parseVersion(av);

					if (newVersion > currentVersion) {
						try {
							/*
							 * Settare i dati da restituire alla callback
							 */
							LogUtils.wtf(TAG, "CURRENT DESKTOP MATE VERSION IS: " + currentVersion);
							LogUtils.wtf(TAG, "SERVER AVAILABLE DESKTOP MATE VERSION IS: " + newVersion);

							// The URL arrives encoded and is decoded as UTF-8. A missing dm-dmUrl
							// or dm-dmMandatory header throws inside this inner try, which only
							// logs, so no bundle is set and the result stays as the server sent
							// it.
							String url = URLDecoder.decode(results.get("dm-dmUrl"), "UTF-8");
							String bundleMsgNewDmUrl = url;
							String bundleMsgNewDmVersion = results.get("dm-dmVersion");
							boolean bundleMsgNewDmIsMandatory = false;
							// Only the exact value "1" makes the update mandatory; any other value
							// gives false.
							if (results.get("dm-dmMandatory").equals("1"))
								bundleMsgNewDmIsMandatory = true;
							else
								bundleMsgNewDmIsMandatory = false;

							if (bundleMsgNewDmUrl != null) {

								Bundle bundle = new Bundle();
								bundle.putString("dm-dmUrl", bundleMsgNewDmUrl);
								bundle.putString("dm-dmVersion", bundleMsgNewDmVersion);
								bundle.putBoolean("dm-dmMandatory", bundleMsgNewDmIsMandatory);

								resp.setCustomBundle(bundle);
							}

						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.wtf(TAG, "ERRORE CONTROLLO VERSIONE");
						}

					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}
		}

		return resp;
	}

	private DM_CallbackMessage getMenu(DM_CallbackMessage resp) {

		if (!resp.noNewtworkFAllback()) {

			HashMap<String, String> results = null;

			try {
				results = DM_ServerCalls.getMenu();
				resp.setResults(results);

				if (resp.bundleMsgResult.equals("ok")) {
					String newInterfaceXml = results.get("entity");

					// Parser failures reach the outer catch and set "error", which stops
					// getContents before themes; the menu in DM_Data is replaced only by a parsed
					// one.
					DM_MenuParser menuParser = new DM_MenuParser(newInterfaceXml);
					DM_Data.getHelper().data.dmMenu = menuParser.getDmMenu();

					String json = "";

					// If serialization fails, an empty string is sent under "menuParser" while the
					// parsed menu is still kept in DM_Data.
					try {
						json = mapper.writeValueAsString(DM_Data.getHelper().data.dmMenu);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Bundle b = new Bundle();
					b.putString("menuParser", json);

					resp.setCustomBundle(b);
				}
			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}
		}

		return resp;
	}

	private DM_CallbackMessage getServices(DM_CallbackMessage resp) {
		if (!resp.noNewtworkFAllback()) {

			HashMap<String, String> results = null;

			try {
				results = DM_ServerCalls.getServices();
				resp.setResults(results);

				DM_ServiceParser servicesParser;

				if (resp.bundleMsgResult.equals("ok")) {
					String servicesXml = results.get("entity");

					servicesParser = new DM_ServiceParser(servicesXml);
					DM_Data.getHelper().data.services = servicesParser.getServices();
					DM_Data.getHelper().data.contextServicesIds = servicesParser.getContextMenuItems();

					// onstartInstance is only logged; init receives the current instance from
					// DM_Info after the new pre-start and post-start lists are set.
					String onstartInstance = DM_Data.getHelper().data.onstartManager.instanceCode;
					String currentInstance = DM_Data.getHelper().data.info.getInstance();

					LogUtils.wtf(TAG, "CURRENT - INSTANCE = " + currentInstance);
					LogUtils.wtf(TAG, "ONSTART - INSTANCE = " + onstartInstance);

					DM_Data.getHelper().data.onstartManager.preStartList = servicesParser.getPreStartList();
					DM_Data.getHelper().data.onstartManager.postStartList = servicesParser.getPostStartList();
					DM_Data.getHelper().data.onstartManager.init(currentInstance);

					Bundle b = new Bundle();
					// The parser object itself is put in the bundle as a Parcelable for the
					// callback.
					b.putParcelable("servicesParser", servicesParser);

					resp.setCustomBundle(b);
				}
			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}

		}

		return resp;
	}

	private boolean getThemes() {

		boolean result = false;

		ArrayList<String> resolutions = new ArrayList<String>();
		// Two resolution strings are tried for every theme, the plain toString() of the real
		// screen size and its toString(true) form.
		resolutions.add(DM_Utils.getRealSize(context).toString() + "");
		resolutions.add(DM_Utils.getRealSize(context).toString(true) + "");

		HashSet<String> updated = new HashSet<String>();

		// The theme list is cleared before downloading, so themes whose download fails are simply
		// absent afterwards.
		DM_Data.getHelper().data.dmMenu.themes.clear();
		// getting menu specific theme
		for (String themeId : DM_Data.getHelper().data.dmMenu.themeIds) {
			// Repeated theme ids are fetched only once. For example, themeIds [t1, t1, t2] give
			// two themes times two resolutions, so four downloadTheme calls.
			if (!updated.contains(themeId)) {

				updated.add(themeId);

				// provo a scaricare le risorse con piu risoluzioni
				for (String res : resolutions) {

					try {
						HashMap<String, String> results = DM_ServerCalls.downloadTheme(themeId, null, res);
						// Only an "update" result, in any case, is parsed. If both resolutions
						// answer "update", the same theme is added twice and its images are
						// requested twice.
						if (results.get("dm-result").compareToIgnoreCase("update") == 0) {

							// parse xml theme information
							try {
								String themeXml = results.get("entity");

								DM_ThemeParser themeParser = new DM_ThemeParser(themeXml);
								DM_Theme theme = themeParser.getTheme();

								DM_Data.getHelper().data.dmMenu.themes.add(theme);

								// se tutto ok scarico le immagini relative
								// al tema
								downloadImages(theme);
								downloadMenuImages(theme, DM_Data.getHelper().data.dmMenu);

								// result becomes true when at least one theme is parsed; a parse
								// or image failure is caught so the loop goes on with the next
								// resolution and theme.
								result = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						// Only IOException is caught around each download, so one unreachable
						// theme does not stop the others.
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Esegue il controllo di registrazione o la registrazione del device su
	 * Desktop Manager.
	 * 
	 * @param resp
	 *            negli extras, REGISTRATION_MODE indica se eseguire la
	 *            registrazione tramite il REGISTRATION_CODE fornito.
	 * @return l'esito del controllo di registrazione o la registrazione stessa.
	 */
	public DM_CallbackMessage checkRegistration(DM_CallbackMessage resp) {

		// Both flags are cleared before any request, so a failed or thrown call leaves
		// registrationDone false. registrationCodeRequired is not set again in this method.
		DM_App.dmData.state.registrationDone = false;
		DM_App.dmData.state.registrationCodeRequired = false;
		
		boolean skipCheck = resp.extras.getBoolean("REGISTRATION_MODE");
		
		String REGISTRATION_CODE = resp.extras.getString("REGISTRATION_CODE");
		LogUtils.wtf(TAG,"REG CODE = " + REGISTRATION_CODE );
		HashMap<String, String> results = null;

		// REGISTRATION_MODE true together with a non-null code registers with that code. Every
		// other combination runs the plain check, including a missing REGISTRATION_MODE, which
		// Bundle.getBoolean reads as false.
		if (skipCheck && REGISTRATION_CODE!=null){ // ho la necessità di usare solo il registrationCode
			
			LogUtils.wtf(TAG,"REGISTRATION CODE " + REGISTRATION_CODE );
				try {
					results = DM_ServerCalls.registration(REGISTRATION_CODE);
					
					resp.setResults(results);
					LogUtils.wtf(TAG,"MESSAGE = " + resp.bundleMsgMessage );
					LogUtils.wtf(TAG,"RESULT = " + resp.bundleMsgResult );
					if (resp.bundleMsgResult.equals("ok")) {
						DM_App.dmData.state.registrationDone = true;
					}
					
					try {
						// The code the server returns replaces the stored one even when the
						// registration result was not "ok".
						if (results.containsKey("dm-registrationCode")) {
							String serverRegistrationCode = results.get("dm-registrationCode");
							LogUtils.wtf(TAG, "SERVER REGISTRATION CODE = " + serverRegistrationCode);
							DM_Data.getHelper().getData().info.setRegistrationCode(serverRegistrationCode);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}

				} catch (IOException e) {
					e.printStackTrace();
					resp.bundleMsgResult = "noConnection";
				} catch (Exception e) {
					e.printStackTrace();
					resp.bundleMsgResult = "error";
				}
			
		}else{
			try {

				results = DM_ServerCalls.registrationCheck();

				resp.setResults(results);

				if (resp.bundleMsgResult.equals("ok")) {
					DM_App.dmData.state.registrationDone = true;
				}

				// The analytics configuration is read from the check reply whatever its result.
				// Its failures are only logged and never change resp.
				if (DM_Config.SA_ENABLE) {

					LogUtils.printTitle(TAG, "DMA CONF");

					try {
						String xml = results.get("entity");

						LogUtils.wtf(TAG, xml);

						// A null or blank entity leaves the previous analytics configuration in
						// place.
						if (xml!=null && xml.trim().length() > 0) {
							DM_SA_ConfigurationParser parser = new DM_SA_ConfigurationParser(xml);
							DM_Analytics_Conf conf = parser.getConf();

							if (conf != null) {
								DM_Data.getHelper().data.analyticsConf = conf;
								if (!DM_App.tracker.isRunning)
									DM_App.initTracker();
								// When the configuration turns on GPS, the locator service starts
								// with PRIORITY 0 and the configured sample interval in
								// milliseconds.
								if (conf.isGpsActivate()) {
									Bundle locationParams = new Bundle();
									locationParams.putInt("PRIORITY", 0);
									locationParams.putLong("INTERVAL", conf.getGpsSampleTimeIntervalMillis());
									DM_App.getInstance().startLocatorService(locationParams);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}
		}

		return resp;
	}
	/**
	 * Richiede i canoni rinnovabili associati ad un servizio.
	 * 
	 * @param resp
	 */
	public DM_CallbackMessage getRenewalPackages(DM_CallbackMessage resp) {
		// SERVICE_ID is read before the network check, so resp.extras must be non-null even when
		// no request is made.
		String serviceId = resp.extras.getString("SERVICE_ID");

		if (!resp.noNewtworkFAllback()) {

			HashMap<String, String> results = null;

			try {
				DM_RenewalPackagesParser obj = null;
				results = DM_ServerCalls.renewalPackages(serviceId);
				resp.setResults(results);

				if (resp.bundleMsgResult.equals("ok")) {
					String renewalPackagesXml = results.get("entity");

					try {
						obj = new DM_RenewalPackagesParser(renewalPackagesXml);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				// The bundle is set after every request that did not throw. msg_renewal_options is
				// null when the result was not "ok" or the XML could not be parsed.
				resp.setResponseType(1);
				Bundle bundle = new Bundle();
				bundle.putParcelable("msg_renewal_options", obj);
				resp.setCustomBundle(bundle);

			} catch (IOException e) {
				e.printStackTrace();
				resp.bundleMsgResult = "noConnection";
			} catch (Exception e) {
				e.printStackTrace();
				resp.bundleMsgResult = "error";
			}
		}
		return resp;

	}

	/**
	 * Skips the request when a file named bean.fileName already exists in the cache; a failed
	 * download is only logged.
	 */
	void doTheDownload(ImageInfo bean) {
		try {
			if (!fc.existFile(bean.fileName))
				DM_ServerCalls.getImage(bean.id, bean.w, bean.h, context, bean.fileName);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void downloadImages(DM_Theme theme) {

		ArrayList<ImageInfo> imgToDownload = new ArrayList<ImageInfo>();

		// Only the background image is queued, with no size, so its file name is the plain image
		// id.
		imgToDownload.add(new ImageInfo(theme.screenIdBackground, null, null));

		for (int i = 0; i < imgToDownload.size(); i++)
			doTheDownload(imgToDownload.get(i));
	}

	public void downloadMenuImages(DM_Theme theme, DM_MenuInterface dmMenu) {
		// The theme's width and height must be numeric strings; otherwise Integer.valueOf throws,
		// and getThemes catches the exception. For example, width "64", height "48" and image "x"
		// give the file name "x_64x48".
		int width = Integer.valueOf(theme.imageWidth);
		int height = Integer.valueOf(theme.imageHeight);

		for (String img : dmMenu.getImgs()) {
			doTheDownload(new ImageInfo(img, "" + width, "" + height));
		}
	}

	/**
	 * Maps each image id to the id of the theme that last listed it, as filled by addToMap and
	 * read by downloadMap.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Largest image width and height seen per theme id, so an image listed by several menus is
	 * fetched once at the biggest size.
	 */
	HashMap<String, Integer> maxThemeW = new HashMap<String, Integer>();
	HashMap<String, Integer> maxThemeH = new HashMap<String, Integer>();
	int max_width = 0;
	int max_height = 0;

	public void addToMap(DM_Theme theme, DM_MenuInterface dmMenu) {
		// Records the image-to-theme link and raises the stored maximum for the theme. For
		// example, theme t with 64x48 and then 80x40 keeps 80 by 48.
		for (String img : dmMenu.getImgs()) {
			map.put(img, theme.id);
		}
		int width = Integer.valueOf(theme.imageWidth);
		int height = Integer.valueOf(theme.imageHeight);

		if (maxThemeW.containsKey(theme.id))
			max_width = maxThemeW.get(theme.id);

		if (maxThemeH.containsKey(theme.id))
			max_height = maxThemeH.get(theme.id);

		max_width = Math.max(max_width, width);
		max_height = Math.max(max_height, height);

		maxThemeW.put(theme.id, max_width);
		maxThemeH.put(theme.id, max_height);

	}

	public void downloadMap() {

		// Each image not yet cached is requested at its theme's stored maximum size and saved
		// under the bare image id, without a size suffix.
		for (String k : map.keySet()) {
			if (!fc.existFile(k))
				try {
					DM_ServerCalls.getImage(k, "" + String.valueOf(maxThemeW.get(map.get(k))), "" + String.valueOf(maxThemeH.get(map.get(k))), context, k);

				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Describes one image request; the file name is what doTheDownload checks against the cache.
	 */
	private class ImageInfo {
		public String id;
		public String w = null;
		public String h = null;
		public String fileName;

		public ImageInfo(String id, String w, String h) {
			this.id = id;
			this.w = w;
			this.h = h;
			// The size is added to the name only when both width and height are set. For example,
			// ("a", "64", "48") gives "a_64x48", and ("a", null, null) gives "a".
			this.fileName = id + ((w == null || h == null ? "" : "_" + w + "x" + h));
		}

	}

}
