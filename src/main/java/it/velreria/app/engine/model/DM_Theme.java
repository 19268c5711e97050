/*
 * Carries a theme's screen, menu, image and grid layout settings as raw strings, with no parsing
 * or checks. The fields are public, so they can be read or set directly as well as through the
 * accessors.
 */
package it.velreria.app.engine.model;

public class DM_Theme {
	
	/**
	 * Identity values for the theme; nothing here validates or compares them.
	 */
	public String id;
	public String resolution;
	public String version;
	public String type;
	
	/**
	 * Screen settings are stored as text, so code that needs a flag or a number must convert them
	 * itself.
	 */
	public String screenIdBackground;
	public String screenHideTopBar;
	public String screenHideBottomBar;
	
	/**
	 * Menu position and size are also kept as text, so their units and number format are whatever
	 * the source supplied.
	 */
	public String menuWidth;
	public String menuHeight;
	public String menuLeft;
	public String menuTop;
	
	public String imageWidth;
	public String imageHeight;
	
	/**
	 * Menu appearance values such as colors, font and padding are unconverted strings, and each
	 * stays null unless it is set.
	 */
	public String menuColor;
	public String menuColorOver;
	public String menuFontFamily;
	public String menuFontSize;
	public String menuFontStyle;
	public String menuSubMenuArrow;
	public String menuMenuItemPaddingBottom;
	public String menuTextPosition;
	public String imgPadding;
	public String txtPadding;
	
	/**
	 * Grid values such as the column count are strings too. Callers must parse them before doing
	 * arithmetic and must handle null or non-numeric text.
	 */
	public String columnNumber;
	public String cellSpace;
	public String cellWidth;
	public String cellHeight;
	
	
	
	/**
	 * Each accessor below only reads or writes its field, with no copying or conversion.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getScreenIdBackground() {
		return screenIdBackground;
	}
	public void setScreenIdBackground(String screenIdBackground) {
		this.screenIdBackground = screenIdBackground;
	}
	public String getScreenHideTopBar() {
		return screenHideTopBar;
	}
	public void setScreenHideTopBar(String screenHideTopBar) {
		this.screenHideTopBar = screenHideTopBar;
	}
	public String getScreenHideBottomBar() {
		return screenHideBottomBar;
	}
	public void setScreenHideBottomBar(String screenHideBottomBar) {
		this.screenHideBottomBar = screenHideBottomBar;
	}
	public String getMenuWidth() {
		return menuWidth;
	}
	public void setMenuWidth(String menuWidth) {
		this.menuWidth = menuWidth;
	}
	public String getMenuHeight() {
		return menuHeight;
	}
	public void setMenuHeight(String menuHeight) {
		this.menuHeight = menuHeight;
	}
	public String getMenuLeft() {
		return menuLeft;
	}
	public void setMenuLeft(String menuLeft) {
		this.menuLeft = menuLeft;
	}
	public String getMenuTop() {
		return menuTop;
	}
	public void setMenuTop(String menuTop) {
		this.menuTop = menuTop;
	}
	public String getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}
	public String getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}
	public String getMenuColor() {
		return menuColor;
	}
	public void setMenuColor(String menuColor) {
		this.menuColor = menuColor;
	}
	public String getMenuColorOver() {
		return menuColorOver;
	}
	public void setMenuColorOver(String menuColorOver) {
		this.menuColorOver = menuColorOver;
	}
	public String getMenuFontFamily() {
		return menuFontFamily;
	}
	public void setMenuFontFamily(String menuFontFamily) {
		this.menuFontFamily = menuFontFamily;
	}
	public String getMenuFontSize() {
		return menuFontSize;
	}
	public void setMenuFontSize(String menuFontSize) {
		this.menuFontSize = menuFontSize;
	}
	public String getMenuFontStyle() {
		return menuFontStyle;
	}
	public void setMenuFontStyle(String menuFontStyle) {
		this.menuFontStyle = menuFontStyle;
	}
	public String getMenuSubMenuArrow() {
		return menuSubMenuArrow;
	}
	public void setMenuSubMenuArrow(String menuSubMenuArrow) {
		this.menuSubMenuArrow = menuSubMenuArrow;
	}
	public String getMenuMenuItemPaddingBottom() {
		return menuMenuItemPaddingBottom;
	}
	public void setMenuMenuItemPaddingBottom(String menuMenuItemPaddingBottom) {
		this.menuMenuItemPaddingBottom = menuMenuItemPaddingBottom;
	}
	public String getMenuTextPosition() {
		return menuTextPosition;
	}
	public void setMenuTextPosition(String menuTextPosition) {
		this.menuTextPosition = menuTextPosition;
	}
	public String getImgPadding() {
		return imgPadding;
	}
	public void setImgPadding(String imgPadding) {
		this.imgPadding = imgPadding;
	}
	public String getTxtPadding() {
		return txtPadding;
	}
	public void setTxtPadding(String txtPadding) {
		this.txtPadding = txtPadding;
	}
	public String getColumnNumber() {
		return columnNumber;
	}
	public void setColumnNumber(String columnNumber) {
		this.columnNumber = columnNumber;
	}
	public String getCellSpace() {
		return cellSpace;
	}
	public void setCellSpace(String cellSpace) {
		this.cellSpace = cellSpace;
	}
	public String getCellWidth() {
		return cellWidth;
	}
	public void setCellWidth(String cellWidth) {
		this.cellWidth = cellWidth;
	}
	public String getCellHeight() {
		return cellHeight;
	}
	public void setCellHeight(String cellHeight) {
		this.cellHeight = cellHeight;
	}
	
	
}
