/*
 * Holds one feed entry's fields as strings, which the SAX handler fills piece by piece and the
 * getters read back cleaned. The title, description and text setters append, so chunked character
 * data builds whole values, while the other setters overwrite. Enclosures keep their insertion
 * order, the thumbnail and image lookups scan them, and images found in the description HTML can
 * be added on request. Items order by their date string.
 */
package it.velreria.catalogue.rssreader;

import java.util.LinkedList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RSSItem implements Comparable<RSSItem> {

	// RSS Tag Variables
	private String title = "";
	private String titleHtml = "";
	private String description = "";
	private String textHtml = "";
	private String text = "";
	private String pubDate = "";
	private String link = "";
	private String imageUrl = "";

	private LinkedList<Enclosure> enclosures = new LinkedList<Enclosure>();

	// Accessor methods for object
	public String getImageUrl() {
		return imageUrl;
	}


	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getTitle() {
		return title.trim().replace("<br/>"," ");
	}

	public void setTitle(String title) {
		// Appends rather than replaces, and the handler trims each chunk first, so "Hello " then
		// "World" become "HelloWorld".
		this.title += title;
	}

	public void setDescription(String description) {
		this.description += description;
	}
	
	public void setText(String text) {
		this.text += text;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void addEnclosure(Enclosure enclosure) {
		enclosures.add(enclosure);
	}

	public String getDescription() {
		String myDescription = description.trim();
		return myDescription;
	}

	public String getText() {
		
		String myText;
		// When no text was collected, falls back to the description with its HTML stripped.
		if(text.equals("")){
			myText  = getCleanDescription();
		}
		else{
			myText = text.trim();
		}
    	
		return myText;
	}

	public String getPubDate() {
		String pubD = pubDate.replace(" +0000","");

		return pubD;
	}

	public String getLink() {
		return link;
	}
	
	public String getTitleHtml() {
		return titleHtml;
	}
	public void setTitleHtml(String titleHtml) {
		this.titleHtml = titleHtml;
	}
	
	public String getTextHtml() {
		return textHtml;
	}
	public void setTextHtml(String textHtml) {
		this.textHtml = textHtml;
	}
	
	public LinkedList<Enclosure> getEnclosures(boolean getImagesInsideDescription){
		// Each call with true appends the description's images again, so two such calls list each
		// image twice.
		if(getImagesInsideDescription)getImagesInsideDescription();
		return enclosures;
	}
	
	
	public String getThumbURL(){
		for(Enclosure e:enclosures){
			// Returns the url of the first enclosure whose url contains "thumb", or an empty
			// string if none does.
			if(e.isThumb)return e.url;
		}
		return "";
	}
	
	public String getFirstImageURL(){
		for(Enclosure e:enclosures){
			if(!e.isThumb)return e.url;
		}
		return "";
	}
	
	
	private void getImagesInsideDescription(){
		org.jsoup.nodes.Document doc = Jsoup.parse(description);
        Elements els = doc.select("img");
        for(Element el:els){
            // absUrl gives an empty string for a relative src, because this parse has no base URI.
            String gtUrl = el.absUrl("src");
            enclosures.add(new Enclosure(gtUrl,"",""));
        }
	}
	
	private String getCleanDescription(){
		org.jsoup.nodes.Document doc = Jsoup.parse(description);
		return doc.text().replace("leggi tutto", "");
	}
	
	public String getCleanHtml(){
		org.jsoup.nodes.Document doc = Jsoup.parse(textHtml);
		return doc.text().replace("leggi tutto", "");
	}

	@Override
	public int compareTo(RSSItem another) {
        // Compares the date strings character by character, so in the "dd MMM yyyy HH:mm" form the
        // handler writes, the day digits decide the order before the month or year.
        if(getPubDate()!=null && another.getPubDate()!=null)
            return (getPubDate()).compareTo(another.getPubDate());
        else return 0;
    }

}
