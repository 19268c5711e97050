/*
 * Callback interface that receives an API result as a string map, together with the request code.
 */
package it.velreria.mdm.proxy;

import java.util.Map;

public interface APIResultCallBack {
	    public void onReceiveAPIResult(Map<String,String>result,int requestCode);
}
