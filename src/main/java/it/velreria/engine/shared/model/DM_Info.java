/*
 * Holds data with plain accessors and no logic. timestamp is a public field with no getter or
 * setter, while each of the seven private string fields has both. No constructor sets anything, so
 * the strings start null and timestamp starts at 0 until assigned.
 */
package it.velreria.engine.shared.model;

public class DM_Info {
	public long timestamp;
	private String uniqueId;
	private String instance;
	private String group;
	private String technology;
	private String protocolVersion;
	private String urlBase;
	private String registrationCode;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getTechnology() {
		return technology;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public String getUrlBase() {
		return urlBase;
	}

	public void setUrlBase(String urlBase) {
		this.urlBase = urlBase;
	}

	public String getRegistrationCode() {
		return registrationCode;
	}

	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
	}
}
