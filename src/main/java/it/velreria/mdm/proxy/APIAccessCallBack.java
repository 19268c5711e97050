package it.velreria.mdm.proxy;

/**
 * Callback che riceve la risposta di una chiamata API
 *
 */
public interface APIAccessCallBack {

	    /**
	     * Takes the whole API response as a single String.
	     */
	    public void onAPIAccessRecive(String response);
    
}
