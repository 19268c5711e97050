/*
 * Plain holder for a response code, message and data string.
 */
package it.velreria.app.engine.model;

public class SimpleResponse {
	public int code;
	public String message;
	public String data;
}
