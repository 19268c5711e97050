/*
 * Product record whose caption, code and page id round-trip through a pipe-separated string:
 * implode joins them and explode splits them back. The QR image URL is left out of both.
 */
package it.velreria.catalogue.model;

public class Product 
{
	private String caption;
	private String code;
	private String pageId;
	private String qrcodeImgUrl;
	
	/** CAPTION + SEPARATOR + CODE + SEPARATOR + PAGE ID*/
	public static String SEPARATOR = "|";
	
	public Product()
	{
		
	}
	
	public Product(String caption, String code, String pageId, String qrcodeImgUrl)
	{
		this.caption = caption;
		this.code = code;
		this.pageId = pageId;
		this.qrcodeImgUrl = qrcodeImgUrl;
	}
	
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	
	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getQrcodeImgUrl() {
		return qrcodeImgUrl;
	}

	public void setQrcodeImgUrl(String imgUrl) {
		this.qrcodeImgUrl = imgUrl;
	}
	
	public String implode()
	{	
		// For example, caption A, code 7 and page p3 give A|7|p3, and a null field is written as
		// the text null.
		return this.caption+Product.SEPARATOR+this.code+Product.SEPARATOR+this.pageId;
	}
	
	public void explode(String imploded)
	{
		// A limit of -1 keeps trailing empty fields, so A|| still yields three values. With fewer
		// than two separators, values[1] or values[2] throws ArrayIndexOutOfBoundsException.
		String[] values = imploded.split("\\|", -1);
		
		this.caption = values[0];
		this.code = values[1];
		this.pageId = values[2];
	}
	
	@Override
	public String toString()
	{
		return "caption = "+this.caption+"\n"+"code = "+this.code+"\n"+"pageid = "+this.pageId;
	}

	
	
}
