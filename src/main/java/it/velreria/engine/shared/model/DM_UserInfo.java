/*
 * Holds a user's login data, token info and profile fields, each profile field paired with a
 * visibility flag. All values come in through setters after the empty constructor. Logged-in state
 * depends only on accessToken, and getMap turns the token attributes list into a name-to-value
 * map.
 */
package it.velreria.engine.shared.model;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

public class DM_UserInfo {
	// login
	private String userName;
	private String password;
	private String accessToken;
	private String userToken;
	private String organization;

	// token-info
	private long expire;
	private String audience;
	/**
	 * Starts as an empty list; setScopes replaces it with whatever list is passed, null included.
	 */
	private ArrayList<String> scopes = new ArrayList<String>();
	/**
	 * Name-value attributes from the token info. setAttributesList replaces the list, and getMap
	 * copes with a null list or null entries.
	 */
	private ArrayList<BasicNameValuePair> attributesList = new ArrayList<BasicNameValuePair>();

	// user-info
	private String email;
	private String name;
	private String surname;
	private String pictureUrl;
	private String profile;
	private String gender;
	private String birthDate;

	/**
	 * Every visibility flag starts true, so each field counts as visible until its setter turns it
	 * off.
	 */
	private boolean emailVisible = true;
	private boolean usernameVisible = true;
	private boolean nameVisible = true;
	private boolean surnameVisible = true;
	private boolean picVisible = true;
	private boolean profileVisible = true;
	private boolean genderVisible = true;
	private boolean birthDateVisible = true;

	public DM_UserInfo() {
	}

	/**
	 * Only the access token counts: a user name, password or userToken set without one still reads
	 * as logged out.
	 */
	public boolean isLoggedIn() {
		return accessToken != null;
	}

	/**
	 * The token-info attributes by key.
	 */
	public HashMap<String, String> getMap() {
		// A new map is built on each call, so changes to it do not reach attributesList. Duplicate
		// names keep the last value, so [(role,a),(role,b)] gives {role=b}. A null list gives an
		// empty map.
		HashMap<String, String> map = new HashMap<String, String>();
		if (attributesList != null)
			for (BasicNameValuePair pair : attributesList)
				if (pair != null)
					map.put(pair.getName(), pair.getValue());
		return map;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	public void setAudience(String audience) {
		this.audience = audience;
	}

	public void setScopes(ArrayList<String> scopes) {
		this.scopes = scopes;
	}

	/**
	 * The list is stored as given, so later changes by the caller show up in getMap.
	 */
	public void setAttributesList(ArrayList<BasicNameValuePair> attributesList) {
		this.attributesList = attributesList;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public boolean isEmailVisible() {
		return emailVisible;
	}

	public void setEmailVisible(boolean emailVisible) {
		this.emailVisible = emailVisible;
	}

	public boolean isUsernameVisible() {
		return usernameVisible;
	}

	public void setUsernameVisible(boolean usernameVisible) {
		this.usernameVisible = usernameVisible;
	}

	public boolean isNameVisible() {
		return nameVisible;
	}

	public void setNameVisible(boolean nameVisible) {
		this.nameVisible = nameVisible;
	}

	public void setSurnameVisible(boolean surnameVisible) {
		this.surnameVisible = surnameVisible;
	}

	public boolean isPicVisible() {
		return picVisible;
	}

	public void setPicVisible(boolean picVisible) {
		this.picVisible = picVisible;
	}

	public boolean isProfileVisible() {
		return profileVisible;
	}

	public void setProfileVisible(boolean profileVisible) {
		this.profileVisible = profileVisible;
	}

	public void setGenderVisible(boolean genderVisible) {
		this.genderVisible = genderVisible;
	}

	public void setBirthDateVisible(boolean birthDateVisible) {
		this.birthDateVisible = birthDateVisible;
	}
}
