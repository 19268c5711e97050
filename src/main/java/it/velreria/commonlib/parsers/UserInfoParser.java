/*
 * Turns an XML string into a UserInfo. initXmlParser parses the string into the shared dom and
 * root fields, and doParse then walks the root's direct child elements. A bookproducer element
 * supplies the producer id plus the logo and sales URLs, and a userinfo element supplies the user
 * id, username, name and lastname. Tag names match case-insensitively, and a repeated element
 * overwrites earlier values. getNodeListByTag and getRootElement read the same root, so
 * initXmlParser must run first.
 */
package it.velreria.commonlib.parsers;

import android.content.Context;
import android.util.Log;

import it.velreria.commonlib.beans.UserInfo;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UserInfoParser {

	private static final String TAG = UserInfo.class.getSimpleName();

	private static String TAG_BOOKPRODUCER = "bookproducer";
	private static String TAG_NAME = "name";
	private static String TAG_LOGO = "logo";
	private static String TAG_SALES = "sales";
	private static String ATTR_ID = "id";

	private static String TAG_USERINFO = "userinfo";
	private static String TAG_USERNAME = "username";
	private static String TAG_LASTNAME = "lastname";

	private UserInfo userInfo;

	private Document dom;
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Element root;

	public void initXmlParser(String StringFile) {
		factory = DocumentBuilderFactory.newInstance();
		try {
			// Turns off external entity loading; if the parser lacks these features, the error is
			// ignored and parsing goes on with defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		// Parse errors are printed and swallowed, so on a new parser dom and root stay null.
		try {
			builder = factory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(StringFile));
			dom = builder.parse(is);
			root = dom.getDocumentElement();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Document getDom()
	{
		return dom;
	}

	public Element getRootElement()
	{
		return root;
	}

	/**
	 * Searches every descendant of root, not just its direct children.
	 */
	public NodeList getNodeListByTag(String Tag)
	{
		return root.getElementsByTagName(Tag);
	}

	public UserInfo doParse(String myXmlString, Context context) throws ParserConfigurationException, SAXException, IOException {
		userInfo =  new UserInfo();
		UserInfo result;
		initXmlParser(myXmlString);
		Node current;

		// Root is null when parsing never set it, and then the result is null instead of a thrown
		// exception.
		if (root != null) {
			NodeList itemList = root.getChildNodes();

			// Text and other non-element children are skipped.
			for (int i = 0; i < itemList.getLength(); i++) {
				current = itemList.item(i);
				if (current.getNodeType() == Node.ELEMENT_NODE) {

					if (current.getNodeName().compareToIgnoreCase(TAG_BOOKPRODUCER) == 0) {
						// A missing id attribute makes getNamedItem return null; the caught
						// exception leaves the producer id null.
						String id = null;
						try {
							id = current.getAttributes().getNamedItem(ATTR_ID).getNodeValue();
						} catch (Exception e) {
						}
						userInfo.setBookproducer(id);
						NodeList itemChildList = current.getChildNodes();
						try {
							for (int j = 0; j < itemChildList.getLength(); j++) {
								Node child = itemChildList.item(j);
								if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareToIgnoreCase(TAG_LOGO) == 0) {
									try {
										// Takes the text of the first child node only, untrimmed,
										// unlike the userinfo fields below.
										String logoUrl = child.getFirstChild().getTextContent();
										Log.w(TAG, "image url = " + logoUrl);
										userInfo.setLogoUrl(logoUrl);
									} catch(Exception e) {

									}
								} else if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareToIgnoreCase(TAG_SALES) == 0) {
									try {
										String salesUrl = child.getFirstChild().getTextContent();
										Log.w(TAG, "server sales url = " + salesUrl);
										// Blank sales text leaves salesUrl unset. Otherwise a
										// slash is appended when absent, so abc becomes abc/ while
										// abc/ stays as is.
										if(salesUrl != null && salesUrl.length() > 0) {
											if(!salesUrl.endsWith("/")) {
												salesUrl = salesUrl + "/";
											}
											Log.w(TAG, "server sales url = " + salesUrl);
											userInfo.setSalesUrl(salesUrl);
										}
									} catch(Exception e) {
										
									}
								}
							}
						} catch (Exception e) {
							Log.w(TAG, e.getMessage()+"");		
						}



					} else if (current.getNodeName().compareToIgnoreCase(TAG_USERINFO) == 0) {
						String id = null;						
						try {
							id = current.getAttributes().getNamedItem(ATTR_ID).getNodeValue();
						} catch (Exception e) {
						}
						userInfo.setUserId(id);
						NodeList itemChildList = current.getChildNodes();
						try {
							for (int j = 0; j < itemChildList.getLength(); j++) {
								Node child = itemChildList.item(j);
								// Uses the element's whole text, trimmed. Children with other
								// names are ignored, and a later duplicate overwrites an earlier
								// one.
								if (child.getNodeType() == Node.ELEMENT_NODE) {
									String value = child.getTextContent().trim();
									if (child.getNodeName().compareToIgnoreCase(TAG_USERNAME) == 0) {
										userInfo.setUserName(value);
									} else if (child.getNodeName().compareToIgnoreCase(TAG_NAME) == 0) {
										userInfo.setFirstName(value);
									} else if (child.getNodeName().compareToIgnoreCase(TAG_LASTNAME) == 0) {
										userInfo.setLastName(value);
									}
								}
							}
						} catch (Exception e) {
							Log.e(TAG, "" + e.getMessage());		

						}

					}
				}

			}


			Log.e(TAG, "USER_INFO: " + userInfo.toString());
			result = userInfo;
		} else {
			result = null;
		}
		return result;
	}
}
