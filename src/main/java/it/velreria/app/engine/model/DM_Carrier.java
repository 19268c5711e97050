/*
 * Holds a carrier identity that Jackson builds through the annotated constructor from MCC_MNC, ICC
 * and CN, and writes its private fields back under those keys.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DM_Carrier {

	private @JsonProperty("MCC_MNC") String mcc_mnc;
	private @JsonProperty("ICC")	String icc;
	private @JsonProperty("CN")	String cn;
	
	
	@JsonCreator
	public DM_Carrier(@JsonProperty("MCC_MNC") String mcc_mnc_value, @JsonProperty("ICC") String icc_value, @JsonProperty("CN") String cn_value) {
		mcc_mnc = mcc_mnc_value;
		icc = icc_value;
		cn = cn_value;
	}
}
