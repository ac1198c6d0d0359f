/*
 * Builds the word entries for one study list from two XML documents read with Android's pull
 * parser. parseSourceBook first collects, from an index document, the word ids listed under the
 * chosen list. It then scans a source document for entries whose id is among those ids and keeps
 * the result for getVocabs. Each entry's number is its position in that id list, and the result is
 * sorted by it. Two SAX handlers walk similar index and source layouts with longer tag names and
 * build the same kind of entries.
 */
package com.QuateZo.GRE;

import android.content.Context;
import android.util.Xml;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;

public class New_parse {
	
	Context context;
	
	public New_parse(Context context) {
		this.context = context;
	}
	
	/**
	 * Holds the result of the last parseSourceBook call; it starts empty and keeps its earlier
	 * contents when a parse throws, because the assignment is then skipped.
	 */
	private ArrayList<New_vocabs> parsedVocabs = new ArrayList<New_vocabs>();
	
	/**
	 * Any Throwable from either pass, such as a non-numeric id attribute, is printed and
	 * swallowed, so callers only see the outcome through getVocabs.
	 */
	public void parseSourceBook(String book, int listID) {
		
		ArrayList<int[]> indexs = new ArrayList<int[]>();
		
		try {
			// The index pass must run first: its id order fixes the numbers and the sort order of
			// the entries built by the second pass.
			ArrayList<Integer> w_ids = parseIndexXMLWithPull(book, listID);
			
			parsedVocabs = parseSourceXMLWithPull(w_ids);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	private void parseSource(ArrayList<int[]> indexs) {
		
	}
	
	/**
	 * Returns the field itself, and a later parseSourceBook replaces the list rather than
	 * refilling it.
	 */
	public ArrayList<New_vocabs> getVocabs() {
		return parsedVocabs;
	}
	
	/**
	 * Pairs an entry number with a word id; parseSourceHandler reads the number stored at the same
	 * position as the id's position in its w_ids list.
	 */
	public class Vocabs_index {
		int v_id;
		int w_id;
		public Vocabs_index(int v_id, int w_id) {
			super();
			this.v_id = v_id;
			this.w_id = w_id;
		}
		
		public int getW_ID() {
			return w_id;
		}
		
		public int getV_ID() {
			return v_id;
		}
		
	}
	
	/**
	 * Collects entries whose id appears in index and returns them ordered by their position in
	 * that list. Each <i> start tag must carry the numeric id as its first attribute; a non-number
	 * throws NumberFormatException out of the method.
	 */
	public ArrayList<New_vocabs> parseSourceXMLWithPull(ArrayList<Integer> index) throws Throwable {
		
		//准备解析XML文件
		InputStream srcBookStream = null;
		
		XmlPullParser sourcePullParser = Xml.newPullParser();
		sourcePullParser.setInput(srcBookStream, "UTF-8");
		//获取解析事件
		int sourceEventType = sourcePullParser.getEventType();
		
		String tagName = null;
		// Fields of the entry being read; child tags fill them and they are cleared after each
		// accepted </i>.
		int v_id = 0;
		String word = null;
		String phonetic = null;
		String meaning = null;
		String synonym = null;
		String sentence = null;
		
		// True while inside an <i> whose id is wanted; child tags are read only then.
		boolean vocabs_tof = false;
		ArrayList<New_vocabs> vocabs = null;
		//开始解析
		while (sourceEventType != XmlPullParser.END_DOCUMENT) {
			
			switch (sourceEventType) {
			// A pull parser reports START_DOCUMENT as its first event, so the list exists before
			// any tag is handled.
			case XmlPullParser.START_DOCUMENT:
				vocabs = new ArrayList<New_vocabs>();
				break;
			case XmlPullParser.START_TAG:
				tagName = sourcePullParser.getName();
				
				//index
				if ("i".equals(tagName)) {
					// v_id is the id's position in index, not the id. Example: index [40, 7, 19]
					// and an <i> with id 7 give v_id 1. An id listed twice maps to its first
					// position, and an id not listed deselects the entry.
					int id = index.indexOf(Integer.parseInt(sourcePullParser.getAttributeValue(0)));
					if (id > -1) {
						v_id = id;
						vocabs_tof = true;
					} else {
						vocabs_tof = false;
					}
				}
				
				if (vocabs_tof) {
					//word
					if ("w".equals(tagName)) {
						// nextText leaves the parser on the matching end tag, so the next() below
						// moves past it and that END_TAG never reaches the switch.
						word = sourcePullParser.nextText();
					}
					
					//phonetic
					if ("p".equals(tagName)) {
						phonetic = sourcePullParser.nextText();
					}
					
					//meaning
					if ("m".equals(tagName)) {
						meaning  = sourcePullParser.nextText();
					}
					
					//synonym
					if ("s".equals(tagName)) {
						synonym = sourcePullParser.nextText();
					}
					
					//sentence
					if ("e".equals(tagName)) {
						sentence = sourcePullParser.nextText();
					}
					
					//skipped
					if ("h".equals(tagName)) {
						// Called only to step the parser past this element; its text is dropped.
						sourcePullParser.nextText();
					}
					
				}
				
				break;
				
			case XmlPullParser.END_TAG:
				tagName = sourcePullParser.getName();
				// Only selected entries are added; their fields are cleared for the next one, so a
				// missing child tag stays null.
				if ("i".equals(tagName) && vocabs_tof) {
					
					New_vocabs vocab = new New_vocabs(v_id, word, phonetic, meaning, synonym, sentence);
					vocabs.add(vocab);
					vocabs_tof = false;
					word = phonetic = meaning = synonym = sentence = null;
				}
				break;

			}
			sourceEventType = sourcePullParser.next();
		}
		
		// Sorting by v_id puts entries in index order even when the source lists them differently.
		// Example: with index [40, 7, 19], ids found as 19 then 40 end up as v_id 0 then 2.
		Collections.sort(vocabs, new compareByV_ID());
		
		return vocabs;
	}
	
	/**
	 * This is a raw Comparator that casts both arguments to New_vocabs, so the list passed to sort
	 * must hold only those.
	 */
	private class compareByV_ID implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2) {
			New_vocabs a = (New_vocabs)obj1;
			New_vocabs b = (New_vocabs)obj2;
			
			// v_id values are list positions, never negative, so the subtraction cannot overflow;
			// its sign is then mapped to -1, 0 or 1.
			int flag = a.getV_ID() - b.getV_ID();
			return flag > 0 ? 1 : (flag == 0 ? 0 : -1);
		}

	}
	
	/**
	 * Returns the w ids under the <l> whose first attribute equals list, in document order and
	 * with duplicates kept. Ids are read by position from attribute 0 of <l> and <w>, and a
	 * non-numeric value throws.
	 */
	private ArrayList<Integer> parseIndexXMLWithPull(String book, int list) throws Throwable {
		
		//准备解析XML文件
		InputStream indexBookStream = null;
		if (book.equals("redbible")) {
			indexBookStream = null;
		} else if (book.equals("sortedbible")) {
			indexBookStream = null;
		}
		XmlPullParser indexPullParser = Xml.newPullParser();
		indexPullParser.setInput(indexBookStream, "UTF-8");
		//获取解析事件
		int indexEventType = indexPullParser.getEventType();
		
		String tagName = null;
		ArrayList<Integer> indexs = null;
		boolean vi_tof = false;
		int vi_end = 0;
		int w_id = 0;
		
		//开始解析
		while (indexEventType != XmlPullParser.END_DOCUMENT) {
			
			switch (indexEventType) {
			case XmlPullParser.START_DOCUMENT:
				indexs = new ArrayList<Integer>();
				break;
			case XmlPullParser.START_TAG:
				tagName = indexPullParser.getName();
				
				// Only the next <l> start tag changes the selection, not </l>, so <w> tags that
				// follow the chosen list before another <l> are still collected.
				if ("l".equals(tagName)) {
					int id = Integer.parseInt(indexPullParser.getAttributeValue(0));
					if (id == list) {
						vi_tof = true;
						vi_end++;
					} else {
						vi_tof = false;
					}
				}
				
				if (vi_tof) {
					if ("w".equals(tagName)) {
						w_id = Integer.parseInt(indexPullParser.getAttributeValue(0));
					}
				}
				
				break;
			case XmlPullParser.END_TAG:
				tagName = indexPullParser.getName();
				
				// The id is added on </w> rather than on <w>, so each selected <w> adds the last
				// id read.
				if ("w".equals(tagName) && vi_tof) {
					indexs.add(w_id);
				}
				
				break;
			}
			indexEventType = indexPullParser.next();
		}
	
		return indexs;
	}
	
	//Handler to Parse
	private class parseIndexHandler extends DefaultHandler {
		Context context;
		private ArrayList<int[]> indexs = new ArrayList<int[]>();
		/**
		 * Stays -1 until the constructor sets it, and startElement never selects a list while it
		 * is -1.
		 */
		private int listID = -1;
		private String source;
		private boolean list_selected_tof = false;
		
		public String getSourceName() {
			return source;
		}
		
		public ArrayList<int[]> getIndexs() {
			return indexs;
		}
		
		public parseIndexHandler(Context context, int listID) {
			super();
			this.context = context;
			this.listID = listID;
		}

		@Override
		public void startDocument() throws SAXException {
			
		}
		
		@Override
		public void endDocument() throws SAXException {
		
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,String qName, 
                Attributes attr) throws SAXException {
			// Root detection uses a contains test, so any element name holding either book name
			// sets source. endElement compares with equals, so the toast only fires on an element
			// named exactly that.
			if (localName.indexOf("redbible") >= 0) {
				source = "redbible";
				
			} else if (localName.indexOf("sortedbible") >= 0) {
				source = "sortedbible";
				
			} else if (localName.equals("list")) {
				int listID = -1;
				try {
					// A missing or non-numeric id leaves -1, which is never selected.
					listID = Integer.parseInt(attr.getValue("id"));
				} catch (Exception e) {
					
				}
				if (listID != -1 && listID == this.listID)
					list_selected_tof = true;
			
			} else if (list_selected_tof && localName.equals("word")) {
				// index[0] is f_id and index[1] is w_id; each defaults to -1 when its attribute is
				// absent or not an integer.
				int[] index = new int[2];
				
				int f_id = -1;
				try {
					f_id = Integer.parseInt(attr.getValue("f_id"));
				} catch (Exception e) {
					
				}
				
				int w_id = -1;
				try {
					w_id = Integer.parseInt(attr.getValue("w_id"));
				} catch (Exception e) {
					
				}
	
				index[0] = f_id;
				index[1] = w_id;
				
				indexs.add(index);
			}
		}
		
		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			// Any </list> ends the selection, so words outside the chosen list are ignored.
			if (localName.equals("list"))
				list_selected_tof = false;
			else if (localName.equals(source))
				New_ui_toast.MakeText(context, "End Parsing...", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
			throws SAXException {
			
		}
	
	}

	/**
	 * SAX counterpart of the source pass. w_ids and vis must be parallel, because the position of
	 * an entry's id in w_ids is used to read its number from vis.
	 */
	private class parseSourceHandler extends DefaultHandler {
		Context context;
		String sourceID;
		private ArrayList<Vocabs_index> vis = new ArrayList<Vocabs_index>();
		private ArrayList<Integer> w_ids = new ArrayList<Integer>();
		String tagName;
		int w_ids_i = 0;
		String word, phonetic, meaning, synonym;
		/**
		 * Starts empty and is reset after each built entry, because characters only appends to it.
		 */
		String sentence = "";
		boolean vocab_tof = false;
		boolean sentence_tof = false;
		public ArrayList<New_vocabs> vocabs = new ArrayList<New_vocabs>();
		
		public String getSourceID() {
			return sourceID;
		}

		public ArrayList<New_vocabs> getVocabs() {
			return vocabs;
		}
		
		public parseSourceHandler(Context context, ArrayList<Integer> w_ids,
				ArrayList<Vocabs_index> vis) {
			super();
			this.context = context;
			this.w_ids = w_ids;
			this.vis = vis;
		}

		@Override
		public void startDocument() throws SAXException {
			
		}
		
		@Override
		public void endDocument() throws SAXException {
			
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,String qName, 
                Attributes attr) throws SAXException {
			// tagName tells characters which field the next text belongs to.
			tagName = localName;
			if (localName.equals("source")) {
				try {
					sourceID = attr.getValue("id");
				} catch (Exception e) {
					sourceID = "";
				}
			} else if (localName.equals("index")) {
				// Unlike the attributes read elsewhere, a missing or non-numeric id here throws
				// out of the handler.
				int i = Integer.parseInt(attr.getValue("id"));
				w_ids_i = w_ids.indexOf(i);
				if (w_ids_i != -1) {
					vocab_tof = true;
				}
			} else if (localName.equals("sentence") && vocab_tof) {
				sentence_tof = true;
			}
		}
		
		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			// Clearing tagName stops the whitespace between elements from overwriting the last
			// field read.
			tagName = "";
			// This checks w_ids_i rather than vocab_tof; w_ids_i is set at every <index> start, so
			// it shows whether the current entry was wanted.
			if (localName.equals("index") && w_ids_i != -1) {
				putIntoVocabs();
				sentence = "";
				vocab_tof = false;
			} else if (localName.equals("sentence")) {
				sentence_tof = false;
			}
				
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
			throws SAXException {
			if (tagName != null && vocab_tof) {
				if (tagName.equals("word")) {
					word = new String(ch, start, length);
				} else if (tagName.equals("phonetic")) {
					phonetic = new String(ch, start, length);
				} else if (tagName.equals("meaning")) {
					meaning  = new String(ch, start, length);
				} else if (tagName.equals("synonym")) {
					synonym = new String(ch, start, length);
				}
				// While inside a selected <sentence>, every text chunk, including the text of
				// nested elements, is appended with a | after it, and putIntoVocabs later splits
				// on that |.
				if (sentence_tof) {
					sentence = sentence + new String(ch, start, length) + "|";
				}
			}
		}
		
		/**
		 * Builds one entry: meaning, synonym and sentence are split on |, empty pieces are
		 * dropped, and the rest are joined with a newline after each. Example: a||b becomes a,
		 * newline, b, newline. meaning and synonym must be non-null by now, or split throws.
		 */
		private void putIntoVocabs() {
			// Reads the number at the position of this entry's id in w_ids; if vis is shorter than
			// w_ids, this throws IndexOutOfBoundsException.
			int v_id = vis.get(w_ids_i).getV_ID();
			String m = "";
			String[] ms = meaning.split("\\|");
			for (int i = 0; i < ms.length; i++) {
				if (!ms[i].equals(""))
					m = m + ms[i] + "\n";
			}
			String s = ""; 
			String[] ss = synonym.split("\\|");
			for (int i = 0; i < ss.length; i++) {
				if (!ss[i].equals(""))
					s = s + ss[i] + "\n";
			}
			String e = ""; 
			String[] es = sentence.split("\\|");
			for (int i = 0; i < es.length; i++) {
				if (!es[i].equals(""))
					e = e + es[i] + "\n";
			}
			
			New_vocabs v = new New_vocabs(v_id, word, phonetic, m, s, e);
			vocabs.add(v);
		}
	
	}
}
