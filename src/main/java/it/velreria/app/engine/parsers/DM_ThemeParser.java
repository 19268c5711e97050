/*
 * Turns a theme XML string into a DM_Theme. The constructor keeps the string and calls loadDom,
 * which builds a DOM tree, creates a fresh DM_Theme and runs parse. parse copies the root
 * attributes, finds the menu and screen elements one level below the root's children, and fills
 * the theme through the parseX helpers. Each helper returns a String, or null when the value
 * cannot be read, and never a default. The helpers read the shared menu, screen and root fields,
 * so they give results only after parse has set them. Parcelable support and the
 * serialize/deSerialize pair carry only the raw XML, so every rebuilt instance parses it again.
 */
package it.velreria.app.engine.parsers;

import android.os.Parcel;
import android.os.Parcelable;

import it.velreria.app.engine.model.DM_Theme;
import it.velreria.app.utils.LogUtils;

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

/**
 * Questa classe prende in ingresso stringa in formato XML (formato DM_Theme) e ne esegue il parsing.
 * Resituisce un modello DM_Theme
 *
 */
public class DM_ThemeParser implements Parcelable{
	
	private static final String TAG = LogUtils.makeLogTag(DM_ThemeParser.class);
	/**
	 * XML in ingresso
	 */
	private String xml;
	/**
	 * Modello Theme
	 */
	private DM_Theme theme;
	/**
	 * DOM
	 */
	private Document dom;
	/**
	 * Root Node
	 */
	private Element root;
	/**
	 * Menu Node
	 */
	private Node menu;
	/**
	 * Screen Node
	 */
	private Node screen;
	
	/**
	 * Ritorna la String in input
	 * 
	 * @return
	 */
	public String getXml() {
		return xml;
	}
	
	/**
	 * Costruttore della classe
	 * Salva la stringa in input e ne esegue il parsing
	 * 
	 * @param xml
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public DM_ThemeParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		// Must be assigned before loadDom, which reads this field both for the debug log and as
		// the parse input.
		this.xml = xml;
		// Any parser or I/O exception from loadDom propagates out of the constructor, so the
		// caller gets no instance at all.
		this.loadDom();
		
	}
	
	/**
	 * Carica il DOM
	 * 
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private void loadDom() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
        	// Turning off external general and parameter entities keeps the parser from loading
        	// content referenced outside the given string. A factory that rejects these features
        	// throws ParserConfigurationException, which is swallowed so parsing goes on with the
        	// factory defaults.
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch(ParserConfigurationException e) {
        	// il parser non supporta queste feature
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        
        // The whole input is written to the debug log before parsing, so malformed input also
        // shows up there.
        LogUtils.d(TAG, this.xml);
        // A new DM_Theme is created on every load, so parse always writes into a fresh model.
        this.theme = new DM_Theme();
        InputSource is = new InputSource(new StringReader(xml));
        // Malformed XML makes builder.parse throw SAXException, which reaches the constructor's
        // caller.
        this.dom = builder.parse(is);
        this.root = dom.getDocumentElement();
        this.parse();
        
	}
	
	/**
	 * Esegue il parsing dell'XML e popola il modello
	 * 
	 */
	public void parse() {
        
        // prende gli attriboti del theme
        theme.id = root.getAttribute("id");	
        // The version field comes from the attribute named number, not from one named version.
        theme.version = root.getAttribute("number");
        theme.type = root.getAttribute("renderer_type");
        theme.resolution = root.getAttribute("screen_resolution");
        
        // prende i tag menu e screen
        for(int i=0; i<root.getChildNodes().getLength(); i++) {
        	// Only grandchildren of the root are examined. Each child of the root, including text
        	// nodes, which have no children, is scanned for element children named menu or screen,
        	// as in <root><x><menu/></x></root>. A later match replaces an earlier one, so the
        	// last menu and the last screen in document order win. If none is found, the field
        	// keeps its previous value, which is null on the first call.
        	Node model_style = root.getChildNodes().item(i);
        	for(int j=0; j<model_style.getChildNodes().getLength(); j++) {
        		Node temp = model_style.getChildNodes().item(j);
        		if(temp.getNodeType()==Node.ELEMENT_NODE && temp.getNodeName().equals("menu")) {
        			menu = temp;
        		} else if(temp.getNodeType()==Node.ELEMENT_NODE && temp.getNodeName().equals("screen")) {
        			screen = temp;
        		}
        	}
        }
        
        // The helpers are split into three try blocks so that an exception in one group skips only
        // the remaining assignments of that group. For example, parsetImageWidth throws a
        // NullPointerException when no menu was found, and that ends only the first block. The
        // next group still runs, and each skipped field keeps its previous value.
        try {
	        // carica attributi screen
	        theme.screenIdBackground = this.parseScreenIdBackground();
	        
	        // carica attributi renderer
	        theme.menuWidth = this.parseMenuWidth();
	        theme.menuHeight = this.parseMenuHeight();
	        theme.menuLeft = this.parseMenuLeft();
	        theme.menuTop = this.parseMenuTop();
	        theme.imageWidth = this.parsetImageWidth();
	        theme.imageHeight = this.parseImageHeight();
	        theme.menuColor = this.parseMenuColor();
	        theme.menuColorOver = this.parseMenuColorOver();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        try {
	        // carica misure font
	        theme.menuFontFamily = this.parseMenuFontFamily();
	        theme.menuFontSize = this.parseMenuFontSize();
	        theme.menuFontStyle = this.parseMenuFontStyle();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        try {
        	// carica sezioni
	        theme.columnNumber = this.parseColumnNumber();
	        theme.cellSpace = this.parseCellSpace();
	        theme.cellWidth = this.parseCellWidth();
	        theme.cellHeight = this.parseCellHeight();
        } catch(Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Ritorna il DM_Theme dal parsing dell'XML
	 * 
	 * @return
	 */
	public DM_Theme getTheme() {
		return this.theme;
	}
	
	/**
	 * Prende l'attributo id_background nel tag screen
	 * 
	 * @return
	 */
	String parseScreenIdBackground() {
		
		String result = null;
		try {
			// getNamedItem returns null when the attribute is absent. That NullPointerException is
			// caught, as is the one from a null screen, so the method returns null in either case.
			result = this.screen.getAttributes().getNamedItem("id_background").getNodeValue();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}
	
	/**
	 * Prende l'attributo hide_top_bar nel tag screen
	 * 
	 * @return
	 */
	String parseScreenHideTopBar() {
		
		String result = null;
		try {
			// Follows the same null-on-missing rule as parseScreenIdBackground. The value is
			// returned as raw text, not as a boolean.
			result = this.screen.getAttributes().getNamedItem("hide_top_bar").getNodeValue();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}
	
	/**
	 * Prende l'attributo hide_bottom_bar nel tag screen
	 * 
	 * @return
	 */
	String parseScreenHideBottomBar() {
		
		String result = null;
		try {
			result = this.screen.getAttributes().getNamedItem("hide_bottom_bar").getNodeValue();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}
	
	/**
	 * Prende l'attributo width nel tag menu
	 * 
	 * @return
	 */
	String parseMenuWidth() {
		
		String result = null;
		try {
			// Unlike the child-element helpers, the four menu position values come from attributes
			// of the menu element itself. A missing attribute or a null menu yields null without
			// throwing.
			result = this.menu.getAttributes().getNamedItem("width").getNodeValue();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	
	/**
	 * Prende l'attributo height nel tag menu
	 * 
	 * @return
	 */
	String parseMenuHeight() {
		
		String result = null;
		try {
			result = this.menu.getAttributes().getNamedItem("height").getNodeValue();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}
	
	/**
	 * Prende l'attributo left nel tag menu
	 * 
	 * @return
	 */
	String parseMenuLeft() {
		
		String result = null;
		try {
			result = this.menu.getAttributes().getNamedItem("left").getNodeValue();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}
	
	/**
	 * Prende l'attributo top nel tag menu
	 * 
	 * @return
	 */
	String parseMenuTop() {
		
		String result = null;
		try {
			result = this.menu.getAttributes().getNamedItem("top").getNodeValue();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}
	
	/**
	 * Prende l'attributo image_width nel primo tag renderer nel menu
	 * 
	 * @return
	 */
	String parsetImageWidth() {
		
		String result = null;
		Node renderer;
		// The loop condition dereferences this.menu outside the try, so a null menu throws out of
		// this method into parse's catch.
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			renderer = this.menu.getChildNodes().item(i);
			// Only the first renderer child of menu is used. The loop breaks after it even when
			// image_width is missing there; in that case the NullPointerException is silently
			// dropped and null is returned.
			if(renderer.getNodeType()==Node.ELEMENT_NODE && renderer.getNodeName().equals("renderer")) {
				try {
					result = renderer.getAttributes().getNamedItem("image_width").getNodeValue();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}
	
	/**
	 * Prende l'attributo image_height nel primo tag renderer nel menu
	 * 
	 * @return
	 */
	String parseImageHeight() {
		
		String result = null;
		Node renderer;
		// Mirrors parsetImageWidth and reads image_height from the same first renderer element.
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			renderer = this.menu.getChildNodes().item(i);
			if(renderer.getNodeType()==Node.ELEMENT_NODE && renderer.getNodeName().equals("renderer")) {
				try {
					result = renderer.getAttributes().getNamedItem("image_height").getNodeValue();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}
	
	/**
	 * Prende il tag color nel tab menu
	 * 
	 * @return
	 */
	String parseMenuColor() {
		
		String result = null;
		Node colorTag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			colorTag = this.menu.getChildNodes().item(i);
			// Only direct children of menu are searched, and the first color element ends the loop
			// whether or not it yields a value.
			if(colorTag.getNodeType()==Node.ELEMENT_NODE && colorTag.getNodeName().equals("color")) {
				try {
					// The value is the trimmed text of the element's first child only, so <color>
					// #FF0000 </color> gives "#FF0000". An empty element has no first child, so
					// the NullPointerException is dropped and null is returned.
					result = colorTag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}

	/**
	 * Prende il tag color_over nel tab menu
	 * 
	 * @return
	 */
	String parseMenuColorOver() {

		String result = null;
		Node colorOverTag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			colorOverTag = this.menu.getChildNodes().item(i);
			if(colorOverTag.getNodeType()==Node.ELEMENT_NODE && colorOverTag.getNodeName().equals("color_over")) {
				try {
					// Same first-child text rule as parseMenuColor, applied to the first
					// color_over child of menu.
					result = colorOverTag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}
	
	/**
	 * Prende il tag font_family nel tab menu
	 * 
	 * @return
	 */
	String parseMenuFontFamily() {

		String result = null;
		Node tag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			tag = this.menu.getChildNodes().item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE && tag.getNodeName().equals("font_family")) {
				try {
					// The font family is returned as trimmed text. Nothing here checks it against
					// the fonts available.
					result = tag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}

	/**
	 * Prende il tag font_size nel tab menu
	 * 
	 * @return
	 */
	String parseMenuFontSize() {

		String result = null;
		Node tag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			tag = this.menu.getChildNodes().item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE && tag.getNodeName().equals("font_size")) {
				try {
					// The size stays a String, as in <font_size> 14 </font_size> giving "14".
					// Callers must convert it themselves.
					result = tag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}

	/**
	 * Prende il tag font_style nel tab menu
	 * 
	 * @return
	 */
	String parseMenuFontStyle() {

		String result = null;
		Node tag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			tag = this.menu.getChildNodes().item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE && tag.getNodeName().equals("font_style")) {
				try {
					// Same first-match, first-child rule as the other menu text helpers.
					result = tag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}

	/**
	 * Prende il tag sub_menu_arrow riferito all'intero tema
	 * 
	 * @return
	 */
	String parseMenuSubMenuArrow() {

		String result = null;
		// getElementsByTagName searches every descendant of the root, not only menu, in document
		// order. item(0) is therefore the first sub_menu_arrow anywhere in the theme. When there
		// is none, item(0) is null and the caught exception makes the result null.
		NodeList elementsByTagName = root.getElementsByTagName("sub_menu_arrow");
		try {
			result = elementsByTagName.item(0).getFirstChild().getNodeValue().trim();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}
	
	/**
	 * Prende il tag menu_item_padding_bottom riferito all'intero tema
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	String parseMenuMenuItemPaddingBottom() {

		String result = null;
		// Uses the same document-wide first-match lookup as parseMenuSubMenuArrow.
		NodeList elementsByTagName = root.getElementsByTagName("menu_item_padding_bottom");
		try {
			result = elementsByTagName.item(0).getFirstChild().getNodeValue().trim();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;

	}
	
	/**
	 * Prende il tag text_position nel tab menu
	 * 
	 * @return
	 */
	String parseMenuTextPosition() {

		String result = null;
		Node tag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			tag = this.menu.getChildNodes().item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE && tag.getNodeName().equals("text_position")) {
				try {
					// Unlike the document-wide lookups above, text_position is taken only from a
					// direct child of menu.
					result = tag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}
	
	/**
	 * Prende il tag image_padding nel tab menu
	 * 
	 * @return
	 */
	String parseImgPadding() {

		String result = null;
		Node tag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			tag = this.menu.getChildNodes().item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE && tag.getNodeName().equals("image_padding")) {
				try {
					// Returns the padding as unparsed trimmed text. Units or numeric format are
					// left to the caller.
					result = tag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}
	
	/**
	 * Prende il tag text_padding nel tab menu
	 * 
	 * @return
	 */
	String parseTxtPadding() {

		String result = null;
		Node tag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			tag = this.menu.getChildNodes().item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE && tag.getNodeName().equals("text_padding")) {
				try {
					result = tag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}
	
	/**
	 * Prende il tag column_number nel tab menu
	 * 
	 * @return
	 */
	String parseColumnNumber() {

		String result = null;
		Node tag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			tag = this.menu.getChildNodes().item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE && tag.getNodeName().equals("column_number")) {
				try {
					// column_number is returned as text. Converting it to a number, and handling
					// non-numeric values, is up to the caller.
					result = tag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}
	
	/**
	 * Prende il tag cell_space nel tab menu
	 * 
	 * @return
	 */
	String parseCellSpace() {

		String result = null;
		Node tag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			tag = this.menu.getChildNodes().item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE && tag.getNodeName().equals("cell_space")) {
				try {
					// As with the other cell values, a cell_space element with no text child gives
					// null rather than an empty string.
					result = tag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}
	
	/**
	 * Prende il tag cell_width nel tab menu
	 * 
	 * @return
	 */
	String parseCellWidth() {

		String result = null;
		Node tag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			tag = this.menu.getChildNodes().item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE && tag.getNodeName().equals("cell_width")) {
				try {
					result = tag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}
	
	/**
	 * Prende il tag cell_height nel tab menu
	 * 
	 * @return
	 */
	String parseCellHeight() {

		String result = null;
		Node tag;
		for(int i=0; i<this.menu.getChildNodes().getLength(); i++) {
			tag = this.menu.getChildNodes().item(i);
			if(tag.getNodeType()==Node.ELEMENT_NODE && tag.getNodeName().equals("cell_height")) {
				try {
					result = tag.getFirstChild().getNodeValue().trim();
				} catch(IndexOutOfBoundsException iobe) {
					iobe.printStackTrace();
				} catch(NullPointerException npe) {}
				break;
			} 
		}
		
		return result;

	}


	
	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel holds no file descriptors; only a string is
		// written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Only the XML string is written. createFromParcel rebuilds the DOM, the nodes and the
		// DM_Theme by parsing it again.
		dest.writeString(this.xml);
	}
	
	/**
	 * Android reads this static CREATOR field to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<DM_ThemeParser> CREATOR = new Parcelable.Creator<DM_ThemeParser>() {
		
		@Override
		public DM_ThemeParser[] newArray(int size) {
			return new DM_ThemeParser[size];
		}
		
		@Override
		public DM_ThemeParser createFromParcel(Parcel source) {
			
			DM_ThemeParser tp = null;
			try {
				// Runs the full parse again. If the stored XML fails to parse, the exception is
				// printed and null is returned instead of an instance.
				tp = new DM_ThemeParser(source.readString());
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return tp;
		}
	};
	
	public static byte[] serialize(DM_ThemeParser themeParser) {
		
		Parcel p = Parcel.obtain();
		// writeToParcel does not read the flags value, so it has no effect here.
		themeParser.writeToParcel(p, 1);
		// The bytes hold just the XML string as writeToParcel wrote it; deSerialize reverses the
		// step.
		byte[] serializedClass = p.marshall();
		
		return serializedClass;
		
	}
	
	public static DM_ThemeParser deSerialize(byte[] serializedClass) {
		
		Parcel p = Parcel.obtain();
		p.unmarshall(serializedClass, 0, serializedClass.length);
		// unmarshall leaves the read position at the end of the data. It must be reset to 0, or
		// readString in createFromParcel would find nothing to read.
		p.setDataPosition(0);
		
		// Can return null when the stored XML fails to parse, as createFromParcel does.
		DM_ThemeParser tp = CREATOR.createFromParcel(p);
		return tp;	
		
	}
	
}
