/*
 * Holds two string arrays. The default constructor points both fields at one shared one-element
 * array.
 */
package com.eldavio.dyfex.extras;

public class String2Array {
	
	public String[] nom;
	public String[] key;
	
	public String2Array (){
		nom = key = new String[]{" "} ;
	}
	
	public String2Array (String[] nom, String[] key){
		this.nom = nom;
		this.key = key;
	}

	
}
