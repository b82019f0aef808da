package com.solrarel.eanfind;

public class SpinnerModel
{
	private String price = "";
	private String lang = "";
	private int image;

	/**
	 * Image_Path is stored as the int image.
	 */
	public SpinnerModel(int Image_Path, String list_Price, String tag) {
		image = Image_Path;
		price = list_Price;
		lang = tag;
	}

	/**
	 * Despite its name, this sets the value returned by getPrice.
	 */
	public void setCompanyName(String _price) {
		price = _price;
	}

	public void setImage(int Image) {
		image = Image;
	}

	public void setLang(String aLang) {
		lang = aLang;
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
