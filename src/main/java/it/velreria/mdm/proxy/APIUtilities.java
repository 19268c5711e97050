/*
 * Holder for one request: endpoint URL, HTTP method name and optional string parameters, read by
 * APIController when it builds the request; any method other than POST is sent as GET.
 */
package it.velreria.mdm.proxy;

import java.util.Map;

/**
 * Descrive una chiamata API verso il server MDM: endpoint, metodo HTTP e parametri
 *
 */
public class APIUtilities {

	private String endPoint;
	private String httpMethod;
	private Map<String, String> requestParams;

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public Map<String, String> getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(Map<String, String> requestParams) {
		this.requestParams = requestParams;
	}
}
