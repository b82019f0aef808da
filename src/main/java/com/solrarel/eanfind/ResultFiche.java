package com.solrarel.eanfind;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson fills each field from the JSON key named in its annotation.
 */
public class ResultFiche {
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

}
