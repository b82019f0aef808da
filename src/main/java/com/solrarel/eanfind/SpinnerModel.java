/*
 * Holds one spinner entry's image number, price text and language text; the constructor and
 * setters store values as given, and getters return them unchanged.
 */
package com.solrarel.eanfind;

public class SpinnerModel
{
	/**
	 * The empty defaults are always replaced by the sole constructor, so a null argument makes the
	 * getter return null.
	 */
	private String price = "";
	private String lang = "";
	private int image;

	public SpinnerModel(int image, String price, String lang) {
		this.image = image;
		this.price = price;
		this.lang = lang;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getPrice() {
		return price;
	}

	public int getImage() {
		return image;
	}

	public String getLang() {
		return lang;
	}
}
