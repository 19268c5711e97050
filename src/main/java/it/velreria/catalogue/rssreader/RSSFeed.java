package it.velreria.catalogue.rssreader;

import java.util.LinkedList;

/**
 * The items of a feed, with the xml they were read from
 */
public class RSSFeed {

	private LinkedList<RSSItem> rssItems = new LinkedList<RSSItem>();
	private String xml;

	public void addRssItem(RSSItem item) {
		rssItems.add(item);
	}

	/**
	 * Returns the live list: changes to it change the feed.
	 */
	public LinkedList<RSSItem> getRssItems() {
		return rssItems;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
}
