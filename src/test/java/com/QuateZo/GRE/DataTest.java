/*
 * Checks the bundled words of both books on a fresh device: each book has 57 lists, every list has
 * at least four words, and no two words in a list share the first line of their meanings.
 */
package com.QuateZo.GRE;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	@Test
	public void eachBookHas57ListsOfFourWordsWithDistinctFirstMeanings() {
		New_db_helper db = new New_db_helper(new AppHost().startOnNewDevice());
		for (String book : new String[] { "redbible", "sortedbible" }) {
			assertEquals(57, db.getBookListsCount(book));
			for (int list = 0; list < 57; list++) {
				ArrayList<New_vocabs> words = db.getVocabs(book, list);
				assertTrue(book + " list " + list, words.size() >= 4);
				HashSet<String> firsts = new HashSet<String>();
				for (New_vocabs w : words) {
					// add returns false on a repeat, and the failure names that word.
					assertTrue(w.word, firsts.add(w.meanings.split("\n")[0]));
				}
			}
		}
	}
}
