/*
 * Holds one user's book-producer id, logo and sales URLs, user id and names, and can flatten them
 * into one pipe-separated string or a multi-line text for logging.
 */
package it.velreria.commonlib.beans;

public class UserInfo {	
	private final String separator = "|";
	private String bookproducer;
	private String logoUrl;
	private String userId;
	private String userName;
	private String firstName;
	private String lastName;
	private String salesUrl;	
	
	public UserInfo() {
		
	}
	public UserInfo(String bookproducer, String logoUrl, String userId, String userName, String firstName, String lastName, String salesUrl) {
		this.bookproducer = bookproducer;
		this.logoUrl = logoUrl;
		this.userId = userId;
		this.userName = userName;
		this.firstName = firstName;
		this.lastName = lastName;	
		this.salesUrl = salesUrl;
	}
	
	public String getSalesUrl() {
		return salesUrl;
	}
	public void setSalesUrl(String salesUrl) {
		this.salesUrl = salesUrl;
	}
	public String getBookproducer() {
		return bookproducer;
	}
	public void setBookproducer(String bookproducer) {
		this.bookproducer = bookproducer;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	/**
	 * Joins the seven fields with | in a fixed order: bookproducer, logoUrl, userId, userName,
	 * firstName, lastName, salesUrl. String concatenation writes a null field as null, so with
	 * only bookproducer set to b the result is b|null|null|null|null|null|null.
	 */
	public String implode() {
		String result = bookproducer + separator +
				logoUrl + separator +
				userId + separator +
				userName + separator +
				firstName + separator +
				lastName + separator +
				salesUrl;
		return result;
	}
	
	/**
	 * Lists the fields one per line, with first and last name joined by a dash; UserInfoParser
	 * logs this after parsing.
	 */
	public String toString(){
		return " BOOK PRODUCER =" + bookproducer +"\n"
				+" USER ID =" + userId +"\n"
				+" USERNAME =" + userName +"\n"
				+" NAME =" + firstName + " - " + lastName +"\n"
				+" LOGO =" + logoUrl +"\n"
				+" SALESURL =" + salesUrl;
	}
}
