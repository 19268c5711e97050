/*
 * Value holder for one server call. The name and optional parameters are set at construction,
 * while the results, success flag and any exception are filled in afterwards.
 */
package it.velreria.catalogue.connections;

import java.util.HashMap;

/**
 * A server call run by CallHelper: its name, its parameters and what the server answered
 */
public class Operation {

	private String operationName;
	/**
	 * Null when built with the name-only constructor.
	 */
	private String[] params;
	/**
	 * Null until setResults is called.
	 */
	private HashMap<String, String> results;
	/**
	 * Starts true, and only setSuccess changes it.
	 */
	private boolean success = true;
	private Exception e;

	public Operation(String operationName) {
		this.operationName = operationName;
	}

	public Operation(String operationName, String[] params) {
		this.operationName = operationName;
		this.params = params;
	}

	public String getOperationName() {
		return operationName;
	}

	public String[] getParams() {
		return params;
	}

	public HashMap<String, String> getResults() {
		return results;
	}

	public void setResults(HashMap<String, String> results) {
		this.results = results;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Exception getE() {
		return e;
	}

	public void setE(Exception e) {
		this.e = e;
	}
}
