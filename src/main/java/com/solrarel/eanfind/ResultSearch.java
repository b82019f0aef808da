/*
 * A search result that Jackson fills field by field through the JsonProperty annotations. There
 * are getters but no setters, so Jackson writes the private fields directly. When a key is absent,
 * the price fields keep 0.0, adult keeps false and the strings stay null.
 */
package com.solrarel.eanfind;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson fills each field from the JSON key named in its annotation.
 */
public class ResultSearch {
	@JsonProperty(value="gtin")
	private String gtin;
	
	@JsonProperty(value="id")
	private String id;
	
	@JsonProperty(value="market")
	private String market;
	
	@JsonProperty(value="image")
	private String image;
	
	@JsonProperty(value="priceUsed")
	private double priceUsed;	
	
	@JsonProperty(value="priceNew")
	private double priceNew;	
	
	@JsonProperty(value="adult")
	private boolean adult;		
	
	@JsonProperty(value="title")
	private String title;	

	public String getGtin() {
		return gtin;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public double getPriceUsed() {
		return priceUsed;
	}

	public double getPriceNew() {
		return priceNew;
	}

	public String getTitle() {
		return title;
	}
}
