/*
 * Describes one ad event, from source DM or DFP, and turns it to JSON through its fields only,
 * because getters, setters and creators are hidden from Jackson. Null fields are left out and
 * unknown incoming keys are ignored. A new event counts as an impression. Each set...Event method
 * makes exactly one of impression, click and cancel equal to 1, so a caller can reuse one ad's
 * data for a later event of another kind.
 */
package it.velreria.app.engine.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DMAdvEvent {

	@JsonIgnore public static final String SOURCE_DM = "DM";
	@JsonIgnore public static final String SOURCE_DFP = "DFP";

	private String advSource = SOURCE_DM;
	private int impression = 1;
	private String bannerImage;
	private String bannerLink;
	private String advId;
	/**
	 * These two are written and read as "click" and "cancel" in JSON, not by their field names.
	 */
	@JsonProperty(value="click") private int imgClick;
	@JsonProperty(value="cancel") private int dismiss;



	public DMAdvEvent() {
	}

	/**
	 * Copies every field, including the current event flags, so the copy starts as the same kind
	 * of event.
	 */
	public DMAdvEvent(DMAdvEvent ade) {
		bannerImage = ade.bannerImage;
		bannerLink = ade.bannerLink;
		advId = ade.advId;
		advSource = ade.advSource;
		impression = ade.impression;
		imgClick = ade.imgClick;
		dismiss = ade.dismiss;
	}

	public String getBannerImage() {
		return bannerImage;
	}

	public void setBannerImage(String banner) {
		this.bannerImage = banner;
	}

	public String getBannerLink() {
		return bannerLink;
	}

	public void setBannerLink(String link) {
		this.bannerLink = link;
	}

	public String getAdvId() {
		return advId;
	}

	public void setAdvId(String id) {
		this.advId = id;
	}

	public String getAdvSource() {
		return advSource;
	}

	public void setAdvSource(String source) {
		this.advSource = source;
	}

	public void setImpressionEvent() {
		impression = 1;
		imgClick = 0;
		dismiss = 0;
	}

	public void setImgClickEvent() {
		impression = 0;
		imgClick = 1;
		dismiss = 0;
	}
	
	public void setDismissEvent() {
		impression = 0;
		imgClick = 0;
		dismiss = 1;
	}

}
