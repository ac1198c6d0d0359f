/*
 * Holds one vocabulary entry: an integer id plus word, phonetic, meanings, synonyms and example
 * sentences as strings. The fields are public and changeable through setters, except v_id, which
 * has no setter and is read through getV_ID.
 */
package com.QuateZo.GRE;

public class New_vocabs {

	public int v_id;
	public String word;
	public String phonetic;
	public String meanings;
	public String synonyms;
	public String sentences;

	public New_vocabs(int v_id, String word, String phonetic, String meanings,
			String synonyms, String sentences) {
		this.v_id = v_id;
		this.word = word;
		this.meanings = meanings;
		this.phonetic = phonetic;
		this.synonyms = synonyms;
		this.sentences = sentences;
	}

	public int getV_ID() {
		return v_id;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;

	}

	public void setMeanings(String meanings) {
		this.meanings = meanings;
	}

	public void setSynonyms(String synonyms) {
		this.synonyms = synonyms;

	}

	public void setSentence(String sentences) {
		this.sentences = sentences;
	}
}
