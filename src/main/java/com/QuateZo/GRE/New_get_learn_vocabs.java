/*
 * Loads the words of one list from the database into a glossary for display, and keeps a per-list
 * progress array in SharedPreferences. generateGlossary allocates vocabs_is, reads saved progress
 * into it and loads the words. It then signals the handler with what=2 once word_count is known
 * and what=3 once glossaryLists is built. saveLearnInfo writes list_i and vocabs_is back to a
 * preference file named learnType+"LEARN", for example "-1LEARN" with the one-argument
 * constructor.
 */
package com.QuateZo.GRE;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class New_get_learn_vocabs{
	private Context context;
	public boolean loaded=false;
	public Handler handler=null;
	public ArrayList<New_vocabs> vocabs ;
	public int[] vocabs_is;
	public ArrayList<HashMap<String, Object>> glossaryLists;
	public int list_i;
	public int word_count;
	
	private String saveTypeName="LEARN";
	private int learnType;
	
	public New_get_learn_vocabs(Context context){
		this(context,-1);
	}
	public New_get_learn_vocabs(Context context,int learnType){
		this.context=context;
		this.learnType=learnType;
		
	}
	public void generateGlossary(String book,int list,int seleted_i,int list_count){
		// Must be allocated before getSavedLearnInfo, which writes parsed values into it.
		vocabs_is=new int[list_count];
		getSavedLearnInfo(list,seleted_i);
		vocabs = getAll(book,list);
		word_count=vocabs.size();
		Message message=new Message();
		message.what=2;
		// The send is wrapped in try so that a null handler does not stop the load.
		try{handler.sendMessage(message);}catch(Exception e){};
		
		glossaryLists = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<word_count;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("word", vocabs.get(i).word);
			map.put("phonetic", vocabs.get(i).phonetic);
			map.put("meanings", vocabs.get(i).meanings);
			map.put("synonyms", vocabs.get(i).synonyms);
			map.put("sentences", vocabs.get(i).sentences);
			glossaryLists.add(map);
		}

		Message message1=new Message();
		message1.what=3;
		try{handler.sendMessage(message1);}catch(Exception e){};
	}

	private ArrayList<New_vocabs> getAll(String book,int list){
		// Overwrites the list_i just read from preferences, so the next saveLearnInfo records the
		// list now shown.
		list_i=list;
		New_db_helper db=new New_db_helper(context);
		return db.getVocabs(book, list);
	}
	private String generateStringOfVocabs_is(){
		String string="";
		for(int i=0;i<vocabs_is.length;i++){
			// Example: {3,0,7} becomes "3|0|7|". split drops the trailing empty piece when the
			// string is read back.
			string=string+vocabs_is[i]+"|";
		}
		return string;
	}
	private boolean getSavedLearnInfo(int list_i,int selected_i){
		SharedPreferences src = context.getSharedPreferences(learnType+saveTypeName, Context.MODE_PRIVATE);
		this.list_i=src.getInt("list_i", 0);
		// With nothing saved, "" splits into one empty piece; parsing it fails, so slot 0 becomes
		// 0.
		String[] vocabs_is=src.getString("vocabs_is", "").split("\\|");
		for(int i=0;i<vocabs_is.length;i++){
			try{
				this.vocabs_is[i]=Integer.parseInt(vocabs_is[i]);
			}catch(Exception e){
				this.vocabs_is[i]=0;
			}
		}
		if(selected_i>=vocabs_is.length){
			return false;
		}else{
			// Returns true only when the saved list matches the requested one and that slot holds
			// progress above zero.
			if(this.list_i==list_i&&this.vocabs_is[selected_i]>0){
				return true;
			}else{
				return false;
			}
		}
	}
	public void saveLearnInfo(){
		SharedPreferences src = context.getSharedPreferences(learnType+saveTypeName, Context.MODE_PRIVATE);
		src.edit().putInt("list_i", list_i)
		.putString("vocabs_is", generateStringOfVocabs_is())
		.commit();
	}
	
}
