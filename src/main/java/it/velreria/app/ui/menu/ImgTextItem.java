package it.velreria.app.ui.menu;

/**
 * A list row of ImgTextListAdapter: an image resource and a text.
 */
public class ImgTextItem {

	private int img;
	private String text;

	/**
	 * Both values are set only here and never change.
	 */
	public ImgTextItem(int img, String text) {
		this.img = img;
		this.text = text;
	}

	public int getImg() {
		return img;
	}

	public String getText() {
		return text;
	}
}
