/*
 * Fills a caller-supplied DM_UserInfo from a user-info XML string. Nothing is parsed at
 * construction. doParse builds the DOM and walks the root's direct children, handing the children
 * of each user-info element to parseUserInfo and those of each token-info element to
 * parseTokenInfo. Both write straight into the shared bean. The bean passed in is changed and
 * returned, so fields absent from the XML keep whatever values it already had.
 */
package it.velreria.app.engine.parsers;

import it.velreria.app.utils.LogUtils;
import it.velreria.app.utils.TimeUtils;
import it.velreria.engine.shared.model.DM_UserInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser XML userinfo
 *
 */
public class DM_UserInfoParser {
	
	private static final String TAG = LogUtils.makeLogTag(DM_UserInfoParser.class);

	private String xml;
	private DM_UserInfo bean;
	private Document dom;
	private Element root;
	/**
	 * Element names are compared exactly, with case, against getNodeName.
	 */
	private String TAG_USER_INFO = "user-info";
	private String TAG_TOKEN_INFO = "token-info";
	
	
	private String TAG_EXPIRE = "expires";
	private String TAG_AUDIENCE = "audience";
	private String TAG_SCOPE_LIST = "scopes";
	
	private String TAG_ATTRIBUE_LIST = "attributes";
	private String TAG_ATTRIBUTE = "attribute";
	
	private String TAG_EMAIL = "email";
	private String TAG_NAME = "given-name";
	private String TAG_SURNAME = "family-name";
	
	private String TAG_IMG = "picture-url";
	private String TAG_GENDER = "gender";
	private String TAG_BIRTH_DATE = "birth-date";
	private String TAG_DM_PROFILE = "dm-profile";
	private String TAG_USERNAME = "username";
	
	/**
	 * A tag whose hide attribute equals "1" marks its value as hidden. Any other value, or none,
	 * leaves visibility untouched.
	 */
	private String HIDE_ATTRIBUTE = "hide";
	
	/**
	 * Only stores the inputs. None of the declared exceptions is thrown here, because all parsing
	 * happens in doParse.
	 */
	public DM_UserInfoParser(String xml, DM_UserInfo obj) throws ParserConfigurationException, SAXException, IOException {
		this.xml = xml;
		this.bean = obj;
	}
	
	public DM_UserInfo doParse() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
        	// Same external-entity restriction as in the theme parser: an unsupported feature is
        	// ignored and parsing continues.
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch(ParserConfigurationException e) {
        	// il parser non supporta queste feature
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        
        InputSource is = new InputSource(new StringReader(xml));
        this.dom = builder.parse(is);
        this.root = dom.getDocumentElement();
        
        // Each section is parsed inside a catch-all that silently discards the exception, so an
        // error stops only the rest of that section. Fields set before the error stay set, and a
        // repeated section overwrites earlier values.
        for(int i=0; i<root.getChildNodes().getLength(); i++) {
        	Node tmp = root.getChildNodes().item(i);
        	if(tmp.getNodeType()==Node.ELEMENT_NODE && tmp.getNodeName().equals(TAG_USER_INFO)) {
        		try{
        			this.parseUserInfo(tmp.getChildNodes());
        		}catch(Exception e){}
        	} else if(tmp.getNodeType()==Node.ELEMENT_NODE && tmp.getNodeName().equals(TAG_TOKEN_INFO)) {
        		try{
        			this.parseTokenInfo(tmp.getChildNodes());
        		}catch(Exception e){}
        	}
        }
		
        return this.bean;
	}
	
	public void parseTokenInfo(NodeList tags) {

		
		for(int i=0; i<tags.getLength(); i++) {
			Node tag = tags.item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE) {
				if(tag.getNodeName().equals(TAG_EXPIRE)) {
					// The -1 is stored when the date text cannot be parsed, so a failed expires
					// still overwrites any earlier expire value.
					long expire = -1;
					try {
						String dateString = tag.getTextContent();
						expire = TimeUtils.parseIso6801DateTime(dateString);
					} catch(Exception e) {
						e.printStackTrace();
					}
					bean.setExpire(expire);
				} else if(tag.getNodeName().equals(TAG_AUDIENCE)) {
					bean.setAudience(tag.getTextContent());
				} else if(tag.getNodeName().equals(TAG_SCOPE_LIST)) {
					NodeList scopes = tag.getChildNodes();
					ArrayList<String> scopeList = new ArrayList<String>();
					for(int j=0; j<scopes.getLength(); j++) {
						// Every element child counts as a scope, whatever its name. Text and
						// whitespace nodes between them are skipped.
						if(scopes.item(j).getNodeType()==Node.ELEMENT_NODE) {
							scopeList.add(scopes.item(j).getTextContent());
						}
					}
					bean.setScopes(scopeList);
				} else if(tag.getNodeName().equals(TAG_ATTRIBUE_LIST)) {
					NodeList attributes = tag.getChildNodes();
					ArrayList<BasicNameValuePair> attributeList = new ArrayList<BasicNameValuePair>();
					for(int j=0; j<attributes.getLength(); j++) {
						if(attributes.item(j).getNodeType()==Node.ELEMENT_NODE) {
							// parseAttribute returns null for element children not named
							// attribute, and that null is still added to the list.
							attributeList.add(this.parseAttribute(attributes.item(j)));
						}
					}
					bean.setAttributesList(attributeList);
				}
			}
		}
	
	}
	
	public BasicNameValuePair parseAttribute(Node tag) {
		BasicNameValuePair pair = null;
		if(tag.getNodeType()==Node.ELEMENT_NODE && tag.getNodeName().equals(TAG_ATTRIBUTE)) {
			
			// A missing key attribute makes getNamedItem return null, so this line throws. That
			// aborts the rest of token-info inside doParse's catch.
			String key = tag.getAttributes().getNamedItem("key").getNodeValue();
			// getTextContent concatenates all descendant text without trimming, so surrounding
			// whitespace stays in the value.
			String content = tag.getTextContent();
			pair = new BasicNameValuePair(key, content);
		}
		
		return pair;
	}
	
	public void parseUserInfo(NodeList tags) {
		
		
		for(int i=0; i<tags.getLength(); i++) {
			Node tag = tags.item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE) {
				
				if(tag.getNodeName().equals(TAG_EMAIL)) {
					bean.setEmail(tag.getTextContent());
					// The cast holds because only element nodes reach this branch. Visibility is
					// only ever set to false here, never back to true, so a bean that already
					// hides a field keeps hiding it.
					if("1".equals(((Element) tag).getAttribute(HIDE_ATTRIBUTE))) {
						bean.setEmailVisible(false);
					}
				} else if(tag.getNodeName().equals(TAG_USERNAME)) {
					bean.setUserName(tag.getTextContent());
					if("1".equals(((Element) tag).getAttribute(HIDE_ATTRIBUTE))) {
						bean.setUsernameVisible(false);
					}
				} else if(tag.getNodeName().equals(TAG_NAME)) {
					bean.setName(tag.getTextContent());
					if("1".equals(((Element) tag).getAttribute(HIDE_ATTRIBUTE))) {
						bean.setNameVisible(false);
					}
				} else if(tag.getNodeName().equals(TAG_SURNAME)) {
					bean.setSurname(tag.getTextContent());
					if("1".equals(((Element) tag).getAttribute(HIDE_ATTRIBUTE))) {
						bean.setSurnameVisible(false);
					}
				} else if(tag.getNodeName().equals(TAG_IMG)) {
					bean.setPictureUrl(tag.getTextContent());
					if("1".equals(((Element) tag).getAttribute(HIDE_ATTRIBUTE))) {
						bean.setPicVisible(false);
					}
				} else if(tag.getNodeName().equals(TAG_DM_PROFILE)) {
					LogUtils.wtf(TAG, TAG_DM_PROFILE + " = " + tag.getTextContent());
					bean.setProfile(tag.getTextContent());
					if("1".equals(((Element) tag).getAttribute(HIDE_ATTRIBUTE))) {
						bean.setProfileVisible(false);
					}
				} else if(tag.getNodeName().equals(TAG_GENDER)) {
					bean.setGender(tag.getTextContent());
					if("1".equals(((Element) tag).getAttribute(HIDE_ATTRIBUTE))) {
						bean.setGenderVisible(false);
					}
				} else if(tag.getNodeName().equals(TAG_BIRTH_DATE)) {
					bean.setBirthDate(tag.getTextContent());
					if("1".equals(((Element) tag).getAttribute(HIDE_ATTRIBUTE))) {
						bean.setBirthDateVisible(false);
					}
				}
			}
		}
	
	}
}
