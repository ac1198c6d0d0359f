/*
 * Opens a vocabulary database file on external storage, copying it from the bundled raw db
 * resource when it is absent, and serves every table of a word-study app through the shared
 * database handle. The table builders drop and rebuild the vocab, book, wrong-word and app-info
 * tables, and fill vocabs and books from bundled raw text files in which each line becomes one or
 * more rows. Book rows tie a book name and a zero-based list number to vocab ids, and getVocabs
 * joins the two tables to return a list's words with formatted text. makePlans writes a dated plan
 * of the lists to learn each day and the lists to review on a spaced schedule, and the progress
 * methods update those rows by date. App info is stored as key and value text rows, with counters
 * raised by read, parse and write back, and makeWrongWords keeps a miss count for each word next
 * to them.
 */
package com.QuateZo.GRE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.util.EncodingUtils;

/**
 * Keeps one open handle in database and runs every statement through it, so that field must point
 * at an open database before any table method is called. The helper's own named database reaches
 * these methods only when onCreate swaps it in.
 */
public class New_db_helper extends SQLiteOpenHelper {

	public int progress_i;
	public boolean finished = false;
	private Context context;
	/**
	 * Shared by every method. It is null when external storage is not mounted, when the folder
	 * can't be made or when opening fails, and it is replaced by the handle passed to onCreate.
	 */
	public SQLiteDatabase database;// 数据库

	/**
	 * Name and version given to SQLiteOpenHelper. They govern the database that the helper
	 * manages, which openDatabase does not use: it opens its file by path.
	 */
	private static final String DATABASE_NAME = "db";// 数据库名
	private static final int DATABASE_VERSION = 1;// 数据库版本

	// vocabs table
	private static final String VOCABS_TABLE_NAME = "vocabs_TB";
	private static final String VOCABS_FIELD_ID = "_id";
	private static final String VOCABS_FIELD_WORD = "word";
	private static final String VOCABS_FIELD_PHONETIC = "phonetic";
	private static final String VOCABS_FIELD_MEANINGS = "meanings";
	private static final String VOCABS_FIELD_SYNONYMS = "synonyms";
	private static final String VOCABS_FIELD_EXAMPLES = "examples";
	private static final String VOCABS_FIELD_MEMORIZATIONS = "memorizations";

	// book table
	private static final String BOOKS_TABLE_NAME = "books_TB";
	private static final String BOOKS_FIELD_ID = "_id";
	private static final String BOOKS_FIELD_BOOKNAME = "bookname";
	private static final String BOOKS_FIELD_W_LIST = "w_list";
	private static final String BOOKS_FIELD_W_ID = "w_id";

	// plans table
	private static final String PLANSINFO_TABLE_NAME = "plansInfo_TB";
	private static final String PLANSINFO_FIELD_ID = "_id";
	private static final String PLANSINFO_FIELD_DATE = "date";
	private static final String PLANSINFO_FIELD_LEARNLIST = "learnList";
	private static final String PLANSINFO_FIELD_LEARNPROGRESS = "learnProgress";
	private static final String PLANSINFO_FIELD_REVIEWLIST = "reviewList";
	private static final String PLANSINFO_FIELD_REVIEWPROGRESS = "reviewProgress";

	// appsInfo table
	private static final String APPSINFO_TABLE_NAME = "appsInfo_TB";
	private static final String APPSINFO_FIELD_ID = "_id";
	private static final String APPSINFO_FIELD_KEY = "key";
	private static final String APPSINFO_FIELD_VALUE = "value";
	private static final String APPSINFO_FIELD_DATE = "date";

	// public values
	public static String APPSINFO_KEY_APPKEY = "appkey";
	public static String APPSINFO_KEY_APPVERSION = "appversion";
	public static String APPSINFO_KEY_SOURCEBOOK = "sourcebook";
	public static String APPSINFO_KEY_CASE = "case";
	public static String APPSINFO_KEY_CLICKTIMES = "clicktimes";
	public static String APPSINFO_KEY_USERNAME = "username";
	public static String APPSINFO_KEY_GENDER = "gender";
	public static String APPSINFO_KEY_WORDCOUNT = "totalwordcount";
	public static String APPSINFO_KEY_WRONGWORDCOUNT = "totalwrongwordcount";

	// wrongwords table
	private static final String WRONGWORDS_TABLE_NAME = "wrongwords_TB";
	private static final String WRONGWORDS_FIELD_ID = "_id";
	private static final String WRONGWORDS_FIELD_WORD = "word";
	private static final String WRONGWORDS_FIELD_TIMES = "times";

	/**
	 * Opens the database straight away, so construction does file I/O and may copy the bundled
	 * database. The super call alone opens nothing.
	 */
	public New_db_helper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		database = openDatabase();
	}

	/**
	 * Returns null rather than throwing on every failure path, and also when storage is not
	 * mounted, which leaves database null for callers. Both branches open the same path; a missing
	 * file is first filled from the raw db resource.
	 */
	private SQLiteDatabase openDatabase() {
		try {
			SQLiteDatabase database = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				String databaseFilename = New_main.DATABASE_PATH + "/"
						+ New_main.DATABASE_FILENAME;
				File dir = new File(New_main.DATABASE_PATH);
				// check whether exists this app's folder in sdcard
				if (!dir.exists()) {
					// mkdirs also creates missing parent folders. If it fails, nothing is opened.
					if (!dir.mkdirs()) {
						return null;
					}
				}
				// check whether exists databasefile
				if (!(new File(databaseFilename)).exists()) {
					// database file not exists, write database to sdcard
					writeDatabaseToSDCard(databaseFilename);
					// open database in sdcard
					database = SQLiteDatabase.openOrCreateDatabase(
							databaseFilename, null);

				} else {
					// database file exists, open database directly
					database = SQLiteDatabase.openOrCreateDatabase(
							databaseFilename, null);
				}
			}
			return database;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies the bundled raw db resource byte for byte in 4096-byte chunks. read returns -1 at the
	 * end of the stream, which ends the loop.
	 */
	private void writeDatabaseToSDCard(String databaseFilename) {
		try {
			InputStream is = this.context.getResources().openRawResource(
					R.raw.db);
			OutputStream fos = new FileOutputStream(databaseFilename);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			// a broken copy is not opened: an empty database is made in its place
			new File(databaseFilename).delete();
		}
	}

	/**
	 * SQLiteOpenHelper calls this when its own database is first created. The shared field is
	 * pointed at db first because every table builder writes through database, not through a
	 * parameter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		database = db;
		iniTables();
	}

	// 初始化所有的表
	public void iniTables() {
		// Each builder drops its table before creating it, so a call here wipes all vocab, book,
		// wrong-word and app-info rows, including the counters and the user name. The plans table
		// is left as it is.
		createVocabsSourcesTable();
		createBookTable();
		createWrongWordsTable();
		createAppsInfoTable();
	}

	// 初始化Vocabs表
	public void createVocabsSourcesTable() {
		// 清空vocabs_TB表
		String sql = " DROP TABLE IF EXISTS " + VOCABS_TABLE_NAME;
		// Dropping first means the CREATE below always builds a fresh, empty table, so the import
		// never appends to old rows.
		database.execSQL(sql);
		// 创建vocabs_TB表
		sql = "CREATE TABLE IF NOT EXISTS " + VOCABS_TABLE_NAME + " ("
				+ VOCABS_FIELD_ID + " integer primary key autoincrement,"
				+ VOCABS_FIELD_WORD + " VARCHAR(255), "
				+ VOCABS_FIELD_PHONETIC + " VARCHAR(255), "
				+ VOCABS_FIELD_MEANINGS + " VARCHAR(255), "
				+ VOCABS_FIELD_SYNONYMS + " VARCHAR(255), "
				+ VOCABS_FIELD_EXAMPLES + " VARCHAR(255), "
				+ VOCABS_FIELD_MEMORIZATIONS + " VARCHAR(255));";
		database.execSQL(sql);
		// vocabs表执行命令
		getVOCABS_EXECS();

	}

	// vocabs执行命令
	private boolean getVOCABS_EXECS() {
		// The three resources are imported in this order, and rows get their _id values in that
		// order. Book rows refer to vocabs by these _id values, so the ids listed in the book
		// resources only line up while these files and their order stay the same.
		ArrayList<Integer> raws = new ArrayList<Integer>();
		raws.add(R.raw.db_exec_cmd1);
		raws.add(R.raw.db_exec_cmd2);
		raws.add(R.raw.db_exec_cmd3);
		// 读取文件数据
		int finishedLength = 0;// 已处理长度
		// Sum of available() over all three streams, used as the byte total for the progress
		// percent. A stream whose available() throws adds nothing to it.
		int totalLength = 0;// 总长度
		ArrayList<InputStream> inputStreams = new ArrayList<InputStream>();
		for (int i = 0; i < raws.size(); i++) {
			inputStreams.add(this.context.getResources().openRawResource(
					raws.get(i)));
			try {
				totalLength += inputStreams.get(i).available();
			} catch (Exception e) {
			}
		}
		// One transaction spans all three files, so the whole import commits at once at
		// setTransactionSuccessful and endTransaction below.
		database.beginTransaction();
		// 执行命令
		for (int i = 0; i < raws.size(); i++) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(
						inputStreams.get(i), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			String cmdLine = "";
			try {
				String sql;
				// Each line must be the body of a VALUES list: six SQL literals in the order word,
				// phonetic, meanings, synonyms, examples, memorizations. It is pasted into the
				// statement unchanged.
				while ((cmdLine = br.readLine()) != null) {
					sql = "INSERT INTO "
							+ VOCABS_TABLE_NAME
							+ "("
							+ VOCABS_FIELD_WORD
							+ ","
							+ VOCABS_FIELD_PHONETIC
							+ ","
							+ VOCABS_FIELD_MEANINGS
							+ ","
							+ VOCABS_FIELD_SYNONYMS
							+ ","
							+ VOCABS_FIELD_EXAMPLES
							+ ","
							+ VOCABS_FIELD_MEMORIZATIONS
							+ ") VALUES("
							+ cmdLine + ");";
					database.execSQL(sql);
					// totalLength counts bytes, so the line is counted in bytes with its line break
					finishedLength += cmdLine.getBytes("UTF-8").length + 1;
					// Example: with totalLength 200000 and finishedLength 50000 this shows 25%.
					// The multiplication comes before the division, so the integer result is not
					// floored to 0.
					New_loadResources.updateLoadingNews("安装词库"
							+ (finishedLength * 100 / totalLength) + "%");
				}
				br.close();
				inputStreams.get(i).close();
			} catch (IOException e) {
				return false;
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return true;
	}

	// 初始化Book表
	public void createBookTable() {
		// 清空books_TB表
		String sql = " DROP TABLE IF EXISTS " + BOOKS_TABLE_NAME;
		database.execSQL(sql);
		// 创建books_TB表
		sql = "CREATE TABLE IF NOT EXISTS " + BOOKS_TABLE_NAME + " ("
				+ BOOKS_FIELD_ID + " integer primary key autoincrement,"
				+ BOOKS_FIELD_BOOKNAME + " VARCHAR(255), " + BOOKS_FIELD_W_LIST
				+ " INTEGER, " + BOOKS_FIELD_W_ID + " INTEGER );";
		// The two books load from their own resources. Their names are the bookname values that
		// getVocabs and getBookListsCount filter on, and redbible is also the seeded sourcebook
		// value.
		database.execSQL(sql);
		// book表执行命令
		getBOOK_EXECS(database, "redbible", R.raw.db_redbible);
		getBOOK_EXECS(database, "sortedbible", R.raw.db_sortedbible);
	}

	// book执行命令
	public boolean getBOOK_EXECS(SQLiteDatabase db, String bookName, int rawSource) {
		// Each resource line is one list, and all of its comma-separated vocab ids get the line's
		// zero-based index as w_list. Example: lines "3,7" and "9" give rows (book,0,3),
		// (book,0,7) and (book,1,9).
		InputStream inputStream = this.context.getResources().openRawResource(rawSource);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(inputStream,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		// One transaction per book, so a book's rows commit together once its whole file has been
		// read.
		db.beginTransaction();
		String cmdLine = "";
		String sql;
		try {
			int list = 0;
			while ((cmdLine = br.readLine()) != null) {
				// Each piece is pasted as an SQL integer literal, so the file must hold bare
				// numbers separated by commas.
				String[] vocab_id = cmdLine.split("\\,");
				// 插入list和vocab_id
				for (int i = 0; i < vocab_id.length; i++) {
					sql = "INSERT INTO " + BOOKS_TABLE_NAME + "("
							+ BOOKS_FIELD_BOOKNAME + "," + BOOKS_FIELD_W_LIST
							+ "," + BOOKS_FIELD_W_ID + ""
							+ ") VALUES('" + bookName + "',"
							+ list + "," + vocab_id[i]
							+ ");";
					db.execSQL(sql);
				}
				list++;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			br.close();
			inputStream.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	// 初始化DB
	public void resetDB() {
		// 删除Vocabs数据表
		String sql = "DROP TABLE IF EXISTS " + VOCABS_TABLE_NAME;
		// onCreate then reruns iniTables, which rebuilds all four tables. Wrong words and app info
		// are reset as well, not only vocabs and books.
		database.execSQL(sql);
		// 删除Book数据表
		sql = "DROP TABLE IF EXISTS " + BOOKS_TABLE_NAME;
		database.execSQL(sql);
		// 重新创建
		this.onCreate(database);
	}

	// 读取vocab表所有数据
	public Cursor selectVocabs() {
		// Every row, highest _id first.
		return database.query(VOCABS_TABLE_NAME, null, null, null,
				null, null, " " + VOCABS_FIELD_ID + " DESC");
	}

	// 选择vocab表中的词
	public Cursor selectVocabs(String word) {
		// Exact match on the word column, compared case-sensitively under SQLite's default text
		// comparison.
		String WHERE = VOCABS_FIELD_WORD + "=?";
		String[] WHERE_VALUE = { word };
		return database.query(VOCABS_TABLE_NAME, null, WHERE,
				WHERE_VALUE, null, null, " " + VOCABS_FIELD_ID + " DESC");
	}

	// 获取book表中的list总数
	public int getBookListsCount(String book) {
		// Counts the distinct w_list values for the book, which is its number of lists. Because
		// the loader numbers lines from 0, this is one more than the highest list number. The
		// result is 0 if no row comes back.
		int rows = 0;
		String sql = "SELECT COUNT(DISTINCT " + BOOKS_FIELD_W_LIST
				+ ") FROM " + BOOKS_TABLE_NAME + " WHERE "
				+ BOOKS_FIELD_BOOKNAME + "=?";
		String[] WHERE_VALUE = { book };
		Cursor cursor = database.rawQuery(sql, WHERE_VALUE);
		if (cursor.moveToNext())
			rows = Integer.parseInt(cursor.getString(0));
		cursor.close();
		return rows;
	}

	// 插入一数据到vocab表中
	public long insertVocabs(String word, String phonetic, String meanings,
			String synonyms, String examples, String memorizations) {
		// Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
		ContentValues cv = new ContentValues();
		cv.put(VOCABS_FIELD_WORD, word);
		cv.put(VOCABS_FIELD_PHONETIC, phonetic);
		cv.put(VOCABS_FIELD_MEANINGS, meanings);
		cv.put(VOCABS_FIELD_SYNONYMS, synonyms);
		cv.put(VOCABS_FIELD_EXAMPLES, examples);
		cv.put(VOCABS_FIELD_MEMORIZATIONS, memorizations);
		return database.insert(VOCABS_TABLE_NAME, null, cv);
	}

	// 删除vocab表中某项
	public void deleteVocabs(int id) {
		// Matches on _id. An id that is not present deletes nothing.
		String where = VOCABS_FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		database.delete(VOCABS_TABLE_NAME, where, whereValue);
	}

	// 更新vocab表中的数据
	public void updateVocabs(int id, String word, String phonetic,
			String meanings, String synonyms, String examples,
			String memorizations) {
		// Overwrites all six text columns of the row with that _id. A null argument stores NULL.
		String where = VOCABS_FIELD_ID + "=?";
		String[] whereValue = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put(VOCABS_FIELD_WORD, word);
		cv.put(VOCABS_FIELD_PHONETIC, phonetic);
		cv.put(VOCABS_FIELD_MEANINGS, meanings);
		cv.put(VOCABS_FIELD_SYNONYMS, synonyms);
		cv.put(VOCABS_FIELD_EXAMPLES, examples);
		cv.put(VOCABS_FIELD_MEMORIZATIONS, memorizations);
		database.update(VOCABS_TABLE_NAME, cv, where, whereValue);
	}

	/**
	 * Left empty. With version 1, raising DATABASE_VERSION would run this and change nothing in
	 * the schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 用于查找和搜索单词
	public New_vocabs getSearchVocabs(String search) {
		// Takes only the first row, which has the highest _id because selectVocabs sorts DESC.
		// Fields are read by position 0 to 5, so this depends on the column order in
		// createVocabsSourcesTable. The strings are returned raw, without the formatting that
		// getVocabs applies, and memorizations is not read. Returns null when the word is not
		// found.
		Cursor cursor = selectVocabs(search);
		New_vocabs vocabs;
		if (cursor.moveToNext()) {
			// 单词来源id
			int v_id = cursor.getInt(0);
			// 单词
			String word = cursor.getString(1);
			// 读音
			String phonetic = cursor.getString(2);
			// 表意
			String meanings = cursor.getString(3);
			// 近义
			String synonyms = cursor.getString(4);
			// 例句
			String sentences = cursor.getString(5);
			// 生成一个词对象
			vocabs = new New_vocabs(v_id, word, phonetic, meanings,
					synonyms, sentences);
		} else {
			// 读取失败
			vocabs = null;
		}
		cursor.close();
		return vocabs;
	}

	// 获取一个列表所有的单词vocab
	public ArrayList<New_vocabs> getVocabs(String book, int list) {
		ArrayList<New_vocabs> vocabs = new ArrayList<New_vocabs>();
		// The bind values follow the order of the ? marks: list first, then book. The subquery
		// picks the vocab ids filed under that book and list.
		String[] WHERE_VALUE = { list + "", book };
		String sql = "SELECT * FROM "
				+ VOCABS_TABLE_NAME
				+ " WHERE "
				+ VOCABS_FIELD_ID
				+ " IN (SELECT "
				+ BOOKS_FIELD_W_ID
				+ " FROM "
				+ BOOKS_TABLE_NAME
				+ " WHERE "
				+ BOOKS_FIELD_W_LIST
				+ "=? AND "
				+ BOOKS_FIELD_BOOKNAME
				+ "=?)";
		// No ORDER BY is given, so rows come in whatever order SQLite returns them.
		Cursor cursor = database.rawQuery(sql, WHERE_VALUE);
		// Columns are read by position as in getSearchVocabs. Meanings, synonyms and examples are
		// split on '|' and reformatted: meanings one per line, synonyms comma-joined after the [近]
		// tag, examples through formatingSentence.
		while (cursor.moveToNext()) {
			// 单词来源id
			int v_id = cursor.getInt(0);
			// 单词
			String word = cursor.getString(1);
			// 读音
			String phonetic = cursor.getString(2);
			// 表意
			String meanings = formatingString(cursor.getString(3).split(
					"\\|"), "\n");
			// 近义
			String synonyms = "[近] "
					+ formatingString(cursor.getString(4)
							.split("\\|"), ",");
			// 例句
			String sentences = formatingSentence(cursor.getString(5).split(
					"\\|"), word);
			// 生成一个词对象
			New_vocabs vocab = new New_vocabs(v_id, word, phonetic, meanings, synonyms,
					sentences);
			// 加入list
			vocabs.add(vocab);
		}
		cursor.close();
		return vocabs;
	}

	// 格式化string，以replace为分割符
	private String formatingString(String[] strings, String replace) {
		// Skips empty pieces and puts the separator after each kept piece that is not at the last
		// index. Example: "a||b" split on '|' gives [a, "", b], which with "\n" yields "a\nb".
		// When nothing is kept, the placeholder text is returned.
		String string = "";
		for (int i = 0; i < strings.length; i++) {
			if (!strings[i].equals("")) {
				string += strings[i];
				if (i < strings.length - 1)
					string += replace;
			}
		}
		if (string.equals(""))
			string = "暂无相关信息";
		return string;
	}

	// 格式化例句
	private String formatingSentence(String[] strings, String word) {
		// Expects at least three '|' pieces: two sentence lines, then a source after the dash.
		// Example: "s1|s2|src" gives "[例] s1\ns2\n——src". Fewer pieces throw an index exception,
		// which replaces the whole text with the placeholder; pieces past the third are ignored.
		String string = "";
		try {
			string += "[例] ";
			string += strings[0] + "\n";
			string += strings[1] + "\n";
			string += "——" + strings[2];
		} catch (Exception e) {
			string = "暂无例子";
		}
		return string;
	}

	// 制作计划前的格式化
	private void createPlansTable() {
		// Only makePlans calls this, so each new plan first discards every earlier plan row.
		String sql = "DROP TABLE IF EXISTS " + PLANSINFO_TABLE_NAME;
		database.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS " + PLANSINFO_TABLE_NAME + " ("
				+ PLANSINFO_FIELD_ID + " integer primary key autoincrement,"
				+ PLANSINFO_FIELD_DATE + " VARCHAR(255), "
				+ PLANSINFO_FIELD_LEARNLIST + " VARCHAR(255), "
				+ PLANSINFO_FIELD_LEARNPROGRESS + " VARCHAR(255), "
				+ PLANSINFO_FIELD_REVIEWLIST + " VARCHAR(255), "
				+ PLANSINFO_FIELD_REVIEWPROGRESS + " VARCHAR(255));";
		database.execSQL(sql);
	}

	// 插入5个字段
	private void insertPlans(String date, String learnList,
			String learnProgress, String reviewList, String reviewProgress) {
		// Writes one row per date. makePlans passes empty review fields and fills them in
		// afterwards through updatePlans.
		ContentValues cv = new ContentValues();
		cv.put(PLANSINFO_FIELD_DATE, date);
		cv.put(PLANSINFO_FIELD_LEARNLIST, learnList);
		cv.put(PLANSINFO_FIELD_LEARNPROGRESS, learnProgress);
		cv.put(PLANSINFO_FIELD_REVIEWLIST, reviewList);
		cv.put(PLANSINFO_FIELD_REVIEWPROGRESS, reviewProgress);
		database.insert(PLANSINFO_TABLE_NAME, null, cv);
	}

	// 更新
	private void updatePlans(String date, String reviewList,
			String reviewProgress) {
		// Matches by the date string, so the text must be exactly what makePlans wrote. Only the
		// two review columns change.
		String where = PLANSINFO_FIELD_DATE + "=?";
		String[] whereValue = { date };
		ContentValues cv = new ContentValues();
		cv.put(PLANSINFO_FIELD_REVIEWLIST, reviewList);
		cv.put(PLANSINFO_FIELD_REVIEWPROGRESS, reviewProgress);
		database.update(PLANSINFO_TABLE_NAME, cv, where, whereValue);
	}

	// 生成复习计划
	public void makePlans(int totalListsCount, int listsEveryDay, String startDate) {

		createPlansTable();
		// 计算出的天数、最后一天的差数
		int totalDays = totalListsCount / listsEveryDay;
		int dayOffSet = 0;
		if (totalListsCount > totalDays * listsEveryDay) {
			dayOffSet = totalListsCount - totalDays * listsEveryDay;
			totalDays++;
		}

		// 解析起始日期
		String[] dateStrings = startDate.split("\\-");
		// startDate is read as three '-'-separated integers for year, month and day.
		Calendar dates = Calendar.getInstance();
		dates.set(Integer.parseInt(dateStrings[0]),
				Integer.parseInt(dateStrings[1]),
				Integer.parseInt(dateStrings[2]));
		int list = 0;
		// The arrays reach 14 days past the last learning day, so that day's +14 review, at index
		// totalDays-1+14, still fits.
		String[] dateArray = new String[totalDays + 14];
		String[] reviewLists = new String[totalDays + 14];
		String[] reviewProgresses = new String[totalDays + 14];
		String[] dailyReviewLists = new String[totalDays + 14];
		String[] dailyReviewProgresses = new String[totalDays + 14];
		// 设置日期
		database.beginTransaction();
		for (int i = 0; i < totalDays + 14; i++) {
			// Dates are written as year-month-day without zero padding. selectPlans and
			// updatePlansProgress must be given the same text to find a row.
			String date = dates.get(Calendar.YEAR) + "-"
					+ (dates.get(Calendar.MONTH) + 1) + "-"
					+ dates.get(Calendar.DAY_OF_MONTH);
			dateArray[i] = date;
			String learnList = "";
			String learnProgress = "";
			reviewLists[i] = "";
			reviewProgresses[i] = "";
			dailyReviewLists[i] = "";
			dailyReviewProgresses[i] = "";
			// 其中最后一天可能为余数
			int length = listsEveryDay;
			// Example: 10 lists at 3 a day give days 0 to 2 lists 0 to 8, and day 3, the only
			// shortened day, gets list 9.
			if (i == totalDays - 1 & dayOffSet != 0) {
				length = dayOffSet;
			}
			// 计划每天的记忆表，以及每个记忆表要复习的list
			int start = 0;
			// Once every list has been handed out, start equals length and the inner loop adds
			// nothing, so the 14 trailing days have empty learn fields. With totalListsCount 0,
			// all 14 rows come out empty.
			if (list >= totalListsCount) {
				start = length;
			}
			for (int j = start; j < length; j++) {
				// Each list number is followed by '|' and gets a matching "0|" progress entry, so
				// the list and progress strings stay aligned entry for entry.
				learnList += list + "|";
				learnProgress += "0|";
				// 复习list计划表
				reviewLists[i] += list + "|";
				reviewProgresses[i] += "0|";
				list++;
			}
			insertPlans(date, learnList, learnProgress, "", "");
			dates.add(Calendar.DATE, 1);// 加一天
		}
		// 每日复习任务
		// 复习计划：当天及之后第1,3,7,14天复习当天记忆的list。
		for (int i = 0; i < totalDays; i++) {
			// Appending lets one date collect several days' lists. Example at 3 a day with 10
			// lists: row 3 gets "0|1|2|" from day 0, then "6|7|8|" from day 2, then its own "9|".
			dailyReviewLists[i] += reviewLists[i];
			dailyReviewLists[i + 1] += reviewLists[i];
			dailyReviewLists[i + 3] += reviewLists[i];
			dailyReviewLists[i + 7] += reviewLists[i];
			dailyReviewLists[i + 14] += reviewLists[i];
			dailyReviewProgresses[i] += reviewProgresses[i];
			dailyReviewProgresses[i + 1] += reviewProgresses[i];
			dailyReviewProgresses[i + 3] += reviewProgresses[i];
			dailyReviewProgresses[i + 7] += reviewProgresses[i];
			dailyReviewProgresses[i + 14] += reviewProgresses[i];
		}
		// Each dated row is updated once with its collected review lists. All inserts and updates
		// commit together when the transaction ends.
		for (int i = 0; i < totalDays + 14; i++) {
			updatePlans(dateArray[i], dailyReviewLists[i],
					dailyReviewProgresses[i]);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	// 选择指定日期的计划
	public Cursor selectPlans(String date) {
		// Returns the newest row first if a date appears more than once. The dates that makePlans
		// writes are unique within one plan.
		String WHERE = PLANSINFO_FIELD_DATE + "=?";
		String[] WHERE_VALUE = { date };
		return database.query(PLANSINFO_TABLE_NAME, null, WHERE,
				WHERE_VALUE, null, null, " " + PLANSINFO_FIELD_ID + " DESC");
	}

	// 读取所有计划
	public Cursor selectPlans() {
		// Ascending _id, which is date order because makePlans inserts one day after another.
		return database.query(PLANSINFO_TABLE_NAME, null, null, null,
				null, null, " " + PLANSINFO_FIELD_ID + " ASC");
	}

	// 删除计划内容
	public void deletePlans() {
		// After this drop, the plans table is gone until makePlans recreates it, so the select and
		// update methods have no table to work on in the meantime.
		String sql = "DROP TABLE IF EXISTS " + PLANSINFO_TABLE_NAME;
		database.execSQL(sql);
	}

	// 更新进度，根据记忆步骤Type
	public void updatePlansProgress(int Type, String date, String progress) {
		String where = PLANSINFO_FIELD_DATE + "=?";
		String[] whereValue = { date };
		ContentValues cv = new ContentValues();
		// Type picks which progress column gets the new text. Any other Type leaves the
		// ContentValues empty.
		if (Type == New_main.ACTIVITY_REQUEST_LEARN)
			cv.put(PLANSINFO_FIELD_LEARNPROGRESS, progress);
		else if (Type == New_main.ACTIVITY_REQUEST_REVIEW)
			cv.put(PLANSINFO_FIELD_REVIEWPROGRESS, progress);
		database.update(PLANSINFO_TABLE_NAME, cv, where, whereValue);
	}

	// 创建appsInfo表
	public void createAppsInfoTable() {
		// 清空appsInfo_TB表
		deleteAppsInfo();
		// 创建appsInfo_TB表
		String sql = "CREATE TABLE IF NOT EXISTS " + APPSINFO_TABLE_NAME + " ("
				+ APPSINFO_FIELD_ID + " integer primary key autoincrement,"
				+ APPSINFO_FIELD_KEY + " VARCHAR(255), " + APPSINFO_FIELD_VALUE
				+ " VARCHAR(255), " + APPSINFO_FIELD_DATE + " DATE );";
		database.execSQL(sql);

		// keys and values pair by index, so a new key needs its initial value at the same
		// position.
		String[] keys = { APPSINFO_KEY_APPKEY, APPSINFO_KEY_APPVERSION,
				APPSINFO_KEY_SOURCEBOOK, APPSINFO_KEY_CASE,
				APPSINFO_KEY_CLICKTIMES, APPSINFO_KEY_USERNAME,
				APPSINFO_KEY_GENDER, APPSINFO_KEY_WORDCOUNT,
				APPSINFO_KEY_WRONGWORDCOUNT };
		String[] values = { getAppKey(), New_main.APP_VERSION, "redbible",
				"lower", "1", "示例用户", "1", "0", "0" };

		// Each insert catches its own exception, so one failing row does not stop the rest.
		for (int i = 0; i < keys.length; i++) {
			// 插入key和对应的初始值
			try {
				// Values are pasted inside single quotes, and the date column receives the quoted
				// text NOW() as a plain string.
				sql = "INSERT INTO " + APPSINFO_TABLE_NAME + " ("
						+ APPSINFO_FIELD_KEY + "," + APPSINFO_FIELD_VALUE + ","
						+ APPSINFO_FIELD_DATE + ") VALUES " + " ('" + keys[i]
						+ "','" + values[i] + "','" + "NOW()" + "')";
				database.execSQL(sql);
			} catch (Exception e) {
			}

		}

	}

	private void deleteAppsInfo() {
		String sql = "DROP TABLE IF EXISTS " + APPSINFO_TABLE_NAME;
		database.execSQL(sql);
	}

	// 读取appkey
	private String getAppKey() {
		// Returns "" when the key file is missing, unreadable or empty. The buffer is sized by
		// available(), and the loop re-decodes the whole buffer as UTF-8 after each read that
		// returns bytes. It stops when read returns -1, or at once for an empty file, where a read
		// into a 0-length buffer returns 0.
		String keyString = "";
		try {
			FileInputStream fis = new FileInputStream(
					new File(New_main.KEY_PATH));
			byte[] buffer = new byte[fis.available()];
			while ((fis.read(buffer)) > 0) {
				keyString = EncodingUtils.getString(buffer, "UTF-8");
			}
			fis.close();
		} catch (Exception e) {
		}
		return keyString;
	}

	// 根据key选择value
	public String selectAppsInfo(String key) {
		// Reads column 2, the value column, from the highest-_id row with this key. A missing key
		// gives "".
		String WHERE = APPSINFO_FIELD_KEY + "=?";
		String[] WHERE_VALUE = { key };
		String value;
		Cursor cursor = database.query(APPSINFO_TABLE_NAME, null, WHERE,
				WHERE_VALUE, null, null, " " + APPSINFO_FIELD_ID + " DESC");
		if (cursor.moveToNext())
			value = cursor.getString(2);
		else
			value = "";
		cursor.close();
		return value;
	}

	// 根据key更新value
	public void updateAppsInfo(String key, String value) {
		// Changes every row with this key and never inserts, so an unknown key writes nothing. The
		// date column is set to the text NOW().
		String where = APPSINFO_FIELD_KEY + "=?";
		String[] whereValue = { key };
		ContentValues cv = new ContentValues();
		cv.put(APPSINFO_FIELD_VALUE, value);
		cv.put(APPSINFO_FIELD_DATE, "NOW()");
		database.update(APPSINFO_TABLE_NAME, cv, where, whereValue);
	}

	// 单词数统计
	public void addWordCount() {
		// Counters are stored as decimal text: read, parse, add one and write back inside a
		// transaction, so the seeded "0" becomes "1" on the first call. A value that does not
		// parse as an int throws NumberFormatException.
		database.beginTransaction();
		int wordCount = Integer.parseInt(selectAppsInfo(APPSINFO_KEY_WORDCOUNT));
		wordCount++;
		updateAppsInfo(APPSINFO_KEY_WORDCOUNT, wordCount + "");
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	//error word count
	public void addWrongWordCount() {
		// Same read, increment and write as addWordCount, applied to the wrong-word total.
		database.beginTransaction();
		int wordCount = Integer.parseInt(selectAppsInfo(APPSINFO_KEY_WRONGWORDCOUNT));
		wordCount++;
		updateAppsInfo(APPSINFO_KEY_WRONGWORDCOUNT, wordCount + "");
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	
	// 生成复习计划所需的单词错误表
	private void createWrongWordsTable() {
		// Dropped and rebuilt on every iniTables call, so recorded wrong words and their counts
		// start over.
		String sql = "DROP TABLE IF EXISTS "
				+ WRONGWORDS_TABLE_NAME;
		database.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS " + WRONGWORDS_TABLE_NAME
				+ " (" + WRONGWORDS_FIELD_ID
				+ " integer primary key autoincrement,"
				+ WRONGWORDS_FIELD_WORD + " VARCHAR(255), "
				+ WRONGWORDS_FIELD_TIMES + " INTEGER );";
		database.execSQL(sql);
	}

	// 记录错词及其出错次数
	public void makeWrongWords(String word) {
		try {
			// Any exception on the UPDATE path, not only the no-match signal thrown below, leads
			// to the INSERT with times set to 1.
			String sql = "UPDATE " + WRONGWORDS_TABLE_NAME
					+ " SET " + WRONGWORDS_FIELD_TIMES + "=times+1"
					+ " WHERE " + WRONGWORDS_FIELD_WORD + " = ?";
			SQLiteStatement update = database.compileStatement(sql);
			update.bindString(1, word);
			// An UPDATE that matches no row does not throw: a word not yet recorded goes on to the
			// INSERT below.
			int updated = update.executeUpdateDelete();
			update.close();
			if (updated == 0) {
				throw new SQLException(word);
			}
		} catch (Exception e) {
			String sql = "INSERT INTO " + WRONGWORDS_TABLE_NAME
					+ " (" + WRONGWORDS_FIELD_WORD + ","
					+ WRONGWORDS_FIELD_TIMES
					+ ")VALUES(?,1)";
			database.execSQL(sql, new Object[] { word });
		}
		// Runs after either branch, so the total counts every miss, not distinct words. The same
		// word missed twice ends with times 2 and raises the total by 2.
		addWrongWordCount();
	}
}
