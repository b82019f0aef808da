/*
 * A country entry that keeps only its code in abr. ignoreUnknown lets Jackson map a country object
 * without failing on any of its other properties.
 */
package com.solrarel.eanfind;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Un pays de act=countries ; son code (la clé de l'entrée) est posé par setAbr.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Pays {
	private String abr;

	public String getAbr() {
		return abr;
	}

	public void setAbr(String abr) {
		this.abr = abr;
	}
}
