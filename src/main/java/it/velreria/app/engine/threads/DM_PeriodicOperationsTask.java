/*
 * Runs as a TimerTask that, when a network connection is available, resends pending push
 * acknowledgements through the helper bridge and then uploads feedback data as XML. Local feedback
 * clicks are cleared only when the server answers with dm-result "saved", compared ignoring case.
 * Each step catches its own exceptions, so a failure in the acks does not stop the feedback
 * upload.
 */
package it.velreria.app.engine.threads;

import android.content.Context;

import it.velreria.app.engine.helpers.DM_Data;
import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.engine.helpers.NetworkHelper;
import it.velreria.app.engine.model.DM_PushAck;
import it.velreria.app.engine.parsers.DM_FeedbackXmlCreator;
import it.velreria.app.engine.service.DM_ServerCalls;
import it.velreria.app.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

public class DM_PeriodicOperationsTask extends TimerTask {
	
	private static final String TAG = LogUtils.makeLogTag(DM_PeriodicOperationsTask.class);

	private Context	context;
	
	public DM_PeriodicOperationsTask(Context context) {
		
		this.context = context;
	}

	@Override
	public void run() {
		LogUtils.w(TAG, "PERIODIC TASK");
		// With no connection both steps are skipped until the next run.
		if (!NetworkHelper.checkConnection(context)){
			LogUtils.w(TAG, "NO NETWORK");
		}
		else{
			sendPushAcks();
			sendFeedbacks();
		}
	} 
	
	
	private void sendPushAcks(){
		LogUtils.w(TAG, "SEND PENDING PUSH ACKS");
		try {
			// This method removes nothing from the list, so entries still present are sent again
			// on each run. An exception on one entry ends the loop for this run.
			ArrayList <DM_PushAck> pushMessgeAckList = DM_Data.getHelper().data.pushManager.ackwnoledgements;
			if (pushMessgeAckList.size() > 0){
				for(int i=0; i< pushMessgeAckList.size(); i++){
					DM_Helper.getInstance(context).bridge.pushAck(pushMessgeAckList.get(i).messageId, pushMessgeAckList.get(i).ackType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendFeedbacks(){
		LogUtils.w(TAG, "SEND FEEDBACKS");
		try{
			
			String xml2send = DM_FeedbackXmlCreator.createFeedbackDataXml();
			HashMap<String, String> sendFeedbackDataResults = DM_ServerCalls.sendFeedbackData(xml2send);
			// A null map, a missing key or any other value keeps the clicks so the next run
			// retries them.
			if (sendFeedbackDataResults != null && sendFeedbackDataResults.get("dm-result") != null && sendFeedbackDataResults.get("dm-result").compareToIgnoreCase("saved")==0){
				DM_Data.getHelper().getData().feedbackClick.clear();
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 

}
