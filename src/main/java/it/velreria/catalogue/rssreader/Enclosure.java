/*
 * Holds one enclosure's url, length and type strings, marks it a thumbnail when the url contains
 * "thumb", and renders it as a tag.
 */
package it.velreria.catalogue.rssreader;

public class Enclosure {
	
	public String url,lenght,type;
	public boolean isThumb;
	
	public Enclosure(String url, String lenght, String type) {
		this.url=url; 
		this.lenght=lenght; 
		this.type=type;
		isThumb = url.contains("thumb");
	}

	@Override
	public String toString() {
		return "<enclosure url=\""+url+"\" lenght=\""+lenght+"\" type=\""+type+"\"/>";
	}  
}
