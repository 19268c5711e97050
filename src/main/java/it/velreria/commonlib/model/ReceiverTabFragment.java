/*
 * Base fragment whose ResultReceiver is passed to FragIntentService. A SUCCESS_ID result goes to
 * onSuccess with its Bundle, and any other code goes to onError. The receiver's Handler binds to
 * the looper of the thread that constructs the fragment, and subclasses must override both
 * handlers because the defaults throw.
 */
package it.velreria.commonlib.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;

public abstract class ReceiverTabFragment extends Fragment {
	public static final int ERROR_ID = -1;
	public static final int SUCCESS_ID = 200;
	public FragmentBehaviour callback;

	public void setFragmentBehaviourCallback(FragmentBehaviour callback) {
		this.callback = callback;
	}

	ResultReceiver mReceiver = new ResultReceiver(new Handler()) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle res) {

			if (resultCode == SUCCESS_ID) {
				onSuccess(res);
			} else {
				onError();
			}
		}
	};

	public ResultReceiver getResultReceiver() {
		return mReceiver;
	}

	public void onSuccess(Bundle res) {
		throw new UnsupportedOperationException();
	}

	public void onError() {
		throw new UnsupportedOperationException();
	}
}
