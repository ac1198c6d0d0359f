/*
 * Checks two helpers directly: New_file_manage.Unzip on a small archive built in a temporary
 * folder, and the New_db_helper word calls on the database of a freshly started app.
 */
package com.QuateZo.GRE;

import static org.junit.Assert.*;

import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unzipExtractsIntoTheFolderAndSkipsEntriesThatLeaveIt() throws Exception {
		File zip = folder.newFile("words.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A file, a directory entry, a nested file and an entry that climbs out with "../";
			// each entry holds its own name, so a read shows which entry landed where.
			for (String name : new String[] { "a.txt", "sub/", "sub/b.txt", "../x.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		File target = new File(folder.getRoot(), "out");
		// The target path ends with a separator.
		assertTrue(New_file_manage.Unzip(zip.getPath(), target.getPath() + File.separator));
		assertEquals("a.txt", new String(Files.readAllBytes(new File(target, "a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("sub/b.txt", new String(Files.readAllBytes(new File(target, "sub/b.txt").toPath()), StandardCharsets.UTF_8));
		// The "../x.txt" entry would land in the temporary root, beside "out", and must not.
		assertFalse(new File(folder.getRoot(), "x.txt").exists());
		// a missing archive is reported
		assertFalse(New_file_manage.Unzip(new File(folder.getRoot(), "none.zip").getPath(), target.getPath() + File.separator));
	}

	@Test
	public void vocabularyCallsSearchInsertUpdateDeleteAndReset() {
		New_db_helper db = new New_db_helper(new AppHost().startOnNewDevice());
		// The fields go word, phonetic, meanings, synonyms, sentences and one last field; the
		// sentences are joined by "|".
		long id = db.insertVocabs("zephyr", "ˈzefər", "和风|微风", "breeze", "A zephyr stirred.|微风拂过。|自编例句", "");
		New_vocabs found = db.getSearchVocabs("zephyr");
		assertEquals(id, found.v_id);
		assertArrayEquals(new String[] { "zephyr", "ˈzefər", "和风|微风", "breeze", "A zephyr stirred.|微风拂过。|自编例句" },
				new String[] { found.word, found.phonetic, found.meanings, found.synonyms, found.sentences });
		// The update renames the word, so a search for the old name finds nothing.
		db.updateVocabs((int) id, "zephyrs", "ˈzefərz", "西风", "gust", "Zephyrs blew.|西风吹。|自编例句", "西风之神");
		assertNull(db.getSearchVocabs("zephyr"));
		found = db.getSearchVocabs("zephyrs");
		assertEquals("西风", found.meanings);
		assertEquals("gust", found.synonyms);
		Cursor row = db.selectVocabs("zephyrs");
		assertTrue(row.moveToNext());
		// Column 6 of the raw row holds the last field, which getSearchVocabs does not return.
		assertEquals("西风之神", row.getString(6));
		db.deleteVocabs((int) id);
		assertNull(db.getSearchVocabs("zephyrs"));
		// Deletes a bundled word; resetDB then brings back the bundled data with its 57 lists.
		db.deleteVocabs(db.getSearchVocabs("abandon").v_id);
		assertNull(db.getSearchVocabs("abandon"));
		db.resetDB();
		assertEquals("abandon", db.getSearchVocabs("abandon").word);
		assertEquals(57, db.getBookListsCount("redbible"));
	}
}
