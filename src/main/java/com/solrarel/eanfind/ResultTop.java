/*
 * A read-only product entry whose four private fields Jackson fills through their annotations.
 * price stays at 0.0 when its key is missing, and the string fields stay null.
 */
package com.solrarel.eanfind;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Un produit des "Top ventes" ; Jackson remplit chaque champ depuis la liste "source" de act=top.
 */
public class ResultTop {
	@JsonProperty(value="id")
	private String id;

	@JsonProperty(value="title")
	private String title;

	@JsonProperty(value="image")
	private String image;

	@JsonProperty(value="price")
	private double price;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public double getPrice() {
		return price;
	}
}
