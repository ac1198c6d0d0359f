/*
 * Builds and persists a multiple-choice vocabulary test in which each question is a word and the
 * options are first meanings. generateTest either resumes a test saved in SharedPreferences (file
 * testType+"TEST", elapsed time in testType+"TIMER") or starts a new one from the database. It
 * then builds the options, sends what=1 to the handler and starts the timer.
 * setWrongWordsToTheLast re-queues a missed word at the end and counts the miss, and saveTestInfo
 * flattens the lists into "|"-joined strings. questions_E, answers_C and options_C are parallel by
 * index, and answers_C_Pool, holding only the first-built answers, bounds the indexes drawn for
 * distractors.
 */
package com.QuateZo.GRE;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;
import java.util.ArrayList;

public class New_get_test_vocabs {
	private Context context;
	public boolean loaded=false;
	public Handler handler=null;
	public ArrayList<New_vocabs> vocabs ;
	public ArrayList<String> questions_E=new ArrayList<String>();
	public ArrayList<String> answers_C=new ArrayList<String>();
	public ArrayList<String > answers_C_Pool=new ArrayList<String>();
	public ArrayList<String[]> options_C=new ArrayList<String[]>();
	public ArrayList<String>wrongWords_E=new ArrayList<String>(0);
	public ArrayList<String>wrongWords_C=new ArrayList<String>(0);
	public ArrayList<Integer>wrongWords_times=new ArrayList<Integer>(0);
	public int[] vocabs_is;
	public int question_i=0;
	public int list_i;
	public int word_count;
	public int done_count,correct_count,wrong_count;

	private int testType;
	
	private String questionsString="";
	private String answersString="";
	private String answersPoolString="";
	private String wrongWordsEnString;
	private String wrongWordsChString;
	private String wrongWordsTimesString;
	/**
	 * Sets the number of options per question, which is also the number of slots filled in
	 * generateAnswers and addAnswers.
	 */
	private int answers_range=4;
	New_timer getTimer;
	
	public New_get_test_vocabs(Context context){
		getTimer=new New_timer(this.context);
		this.context=context;
		testType=-1;
	}
	public New_get_test_vocabs(Context context,int testType){
		getTimer=new New_timer(this.context);
		this.context=context;
		this.testType=testType;
	}
	
	public void  generateTest(String book,int list,int seleted_i,int length,int progress){
		// Must be allocated before getSavedTestInfo fills it. Its length has to cover the saved
		// entries and seleted_i.
		vocabs_is=new int[length];
		
		// Resumes only when a saved test exists for the same list and progress is non-zero.
		// Otherwise every field is reset and saved at once, so the old saved test is overwritten
		// before the new words load.
		if(getSavedTestInfo(list,seleted_i)&&progress!=0){
			vocabs = getFromSavedTest(questionsString,answersString);
			generateQuestion_Answers(vocabs);
			answers_C_Pool=generateAnswersPool(answersPoolString);
			getSavedWrongWords();
			getTimer.setTotalTime(getSavedTotalTime());
		}else{
			list_i=0;
			questionsString="";
			answersString="";
			answersPoolString="";
			wrongWordsEnString="";
			wrongWordsChString="";
			wrongWordsTimesString="";
			question_i=0;
			done_count=0;correct_count=0;wrong_count=0;word_count=0;
			getTimer.resetTotalTime();
			saveTestInfo();
			vocabs = getAll(book,list);
			// The pool is built only here, from the original answers. On resume it is read back
			// from answersPoolString, so re-queued repeats never enlarge it.
			answersPoolString=generateQuestion_Answers(vocabs);
			answers_C_Pool=generateAnswersPool(answersPoolString);
		}
		generateAnswers();
		Message message=new Message();
		message.what=1;
		// This send is not guarded, so handler must be set before generateTest is called.
		handler.sendMessage(message);
		getTimer.start();
	}
	private ArrayList<New_vocabs> getAll(String book,int list){
		list_i=list;
		New_db_helper db=new New_db_helper(context);
		return db.getVocabs(book, list);
	}
	private ArrayList<String> generateAnswersPool(String answersString){
		ArrayList<String> pools=new ArrayList<String>();
		String[] optionsPool=answersString.split("\\|");
		for(int i=0;i<optionsPool.length;i++){
			if(!optionsPool[i].equals("")){
				pools.add(optionsPool[i]);
			}
		}
		return pools;
	}
	private ArrayList<New_vocabs> getFromSavedTest(String questionsString,String answersString){
		
		ArrayList<New_vocabs> vocabs=new ArrayList<New_vocabs>();
		String[] words=questionsString.split("\\|");
		String[] meanings=answersString.split("\\|");
		for(int i=0;i<words.length;i++){
			if(!words[i].equals("")){
				// words and meanings come from parallel strings, and index i pairs them. Empty
				// pieces are skipped.
				New_vocabs vocab=new New_vocabs(i, words[i], null, meanings[i], null, null);
				vocabs.add(vocab);
			}
		}
		
		return vocabs;
	}
	private String generateQuestion_Answers(ArrayList<New_vocabs> vocabs){
		questionsString="";
		answersString="";
		questions_E=new ArrayList<String>() ;
		answers_C=new ArrayList<String>();
		for(int i=0;i<vocabs.size();i++){
			//根据义项来判断有无输入多义项
			String[] answers=vocabs.get(i).meanings.split("\\\n");
			if(!answers[0].equals("")){
				questions_E.add(vocabs.get(i).word);
				answers_C.add(answers[0]);
				questionsString=questionsString+vocabs.get(i).word+"|";
				answersString=answersString+answers[0]+"|";
			}
		}
		// In a new test, the returned string becomes the answer pool string.
		return answersString;
	}
	private void getSavedWrongWords(){
		String[] wrongWords_En=wrongWordsEnString.split("\\|");
		String[] wrongWords_Ch=wrongWordsChString.split("\\|");
		String[] wrongWordsTimes=wrongWordsTimesString.split("\\|");;
		ArrayList<String>Words_E=new ArrayList<String>();
		ArrayList<String>Words_C=new ArrayList<String>();
		ArrayList<Integer>Words_times=new ArrayList<Integer>();;
		for(int i=0;i<wrongWords_En.length;i++){
			if(!wrongWords_En[i].equals("")){
				Words_E.add(wrongWords_En[i]);
				Words_C.add(wrongWords_Ch[i]);
				// The three strings are parallel by index, and the counts are parsed with
				// parseInt.
				Words_times.add(Integer.parseInt(wrongWordsTimes[i]));
			}
		}
		wrongWords_E=Words_E;
		wrongWords_C=Words_C;
		wrongWords_times=Words_times;
	}
	public void setWrongWordsToTheLast(int now_i){
		String word=questions_E.get(now_i);
		String meaning=answers_C.get(now_i);
		// Appended to the serialized strings as well, so a resumed test still contains the repeat.
		questionsString=questionsString+word+"|";
		answersString=answersString+meaning+"|";
		addWrongWords(word,meaning);
		questions_E.add(questions_E.get(now_i));
		answers_C.add(answers_C.get(now_i));
		// now_i is used as the correct index; answers_C at now_i holds the same meaning as the
		// copy just appended.
		addAnswers(now_i);
	}
	private void addWrongWords(String word ,String meaning){
		int index= wrongWords_E.indexOf(word);
		if(index==-1){
			wrongWords_E.add(word);
			wrongWords_C.add(meaning);
			wrongWords_times.add(1);
		}else{
			int originalTimes=wrongWords_times.get(index);
			originalTimes++;
			wrongWords_E.remove(index);
			wrongWords_C.remove(index);
			wrongWords_times.remove(index);
			wrongWords_E.add(word);
			wrongWords_C.add(meaning);
			wrongWords_times.add(originalTimes);
		}
	}
	private void generateAnswers(){
		word_count=answers_C_Pool.size();
		options_C=new ArrayList<String[]>();
		for(int i=0;i<questions_E.size();i++){
			ArrayList<Integer> answers_i=new ArrayList<Integer>();
			for(int j=0;j<answers_range;j++){
				answers_i.add(-1);
			}
			// Worked example: with range 4 and n=2, slot 2 holds i and slots 0, 1 and 3 get random
			// indexes in [0, pool size). The -1 placeholders never equal a drawn index, so only i
			// and earlier draws block a redraw. Options are read from answers_C, so distractors
			// come from its first pool-size entries.
			int n=(int) (Math.random()*answers_range);
			answers_i.set(n, i);
			for(int j=0;j<answers_range;j++){
				if(j!=n){
					int ran;
					// With fewer answers in the pool than options, an option may repeat.
					do{
						ran=(int) (Math.random()*word_count);
					}while(answers_i.indexOf(ran) != -1 && word_count >= answers_range);
					answers_i.set(j, ran);
				}
			}
			String[] options=new String[answers_range];
			for(int j=0;j<answers_range;j++){
				options[j]=answers_C.get(answers_i.get(j));
			}
			options_C.add(options);
		}
	}
	private void addAnswers(int now_i){
		// Uses the same drawing as generateAnswers, for the single question just appended.
		word_count=answers_C_Pool.size();
		ArrayList<Integer> answers_i=new ArrayList<Integer>();
		for(int j=0;j<answers_range;j++){
			answers_i.add(-1);
		}
		int n=(int) (Math.random()*answers_range);
		answers_i.set(n, now_i);
		for(int j=0;j<answers_range;j++){
			if(j!=n){
				int ran;
				do{
					ran=(int) (Math.random()*word_count);
				}while(answers_i.indexOf(ran)!= -1 && word_count >= answers_range);
				answers_i.set(j, ran);
			}
		}
		String[] options=new String[answers_range];
		for(int j=0;j<answers_range;j++){
			options[j]=answers_C.get(answers_i.get(j));
		}
		options_C.add(options);
	}
	private boolean getSavedTestInfo(int list_i,int seleted_i){
		boolean result=false;
		// The whole read runs inside try. Any failure, such as parsing an empty "question_is" when
		// nothing was saved, returns false, and fields read before the failure keep their loaded
		// values.
		try{
			SharedPreferences src = context.getSharedPreferences(testType+"TEST", Context.MODE_PRIVATE);
			this.list_i=src.getInt("list_i", 0);
			questionsString=src.getString("questionsString", "");
			answersString=src.getString("answersString", "");
			answersPoolString=src.getString("answersPoolString", "");
			wrongWordsEnString=src.getString("wrongWordsEnString", "");
			wrongWordsChString=src.getString("wrongWordsChString", "");
			wrongWordsTimesString=src.getString("wrongWordsTimesString", "");
			String[] vocabs_is=src.getString("question_is", "").split("\\|");
			for(int i=0;i<vocabs_is.length;i++){
				this.vocabs_is[i]=Integer.parseInt(vocabs_is[i]);
			}
			// The resume position is taken from the slot of the selected unit.
			question_i=this.vocabs_is[seleted_i];
			done_count=src.getInt("done_count", 0);correct_count=src.getInt("correct_count", 0);
			wrong_count=src.getInt("wrong_count", 0);word_count=src.getInt("word_count", 0);
			getTimer.setTotalTime(getSavedTotalTime());
			if(!questionsString.equals("")&&this.list_i==list_i){
				result=true;
			}
		}catch(Exception e){}
		return result;
	}
	public void saveTestInfo(){
		// The wrong-word lists are flattened first so the strings written below are current.
		// Elapsed time goes to the separate TIMER file.
		saveWrongWords();
		saveTotalTime(getTimer.getTotalCostTime());
		SharedPreferences src = context.getSharedPreferences(testType+"TEST", Context.MODE_PRIVATE);
		src.edit().putInt("list_i", list_i)
		.putString("questionsString", questionsString)
		.putString("answersString", answersString)
		.putString("answersPoolString", answersPoolString)
		
		
		.putString("wrongWordsEnString", wrongWordsEnString)
		.putString("wrongWordsChString", wrongWordsChString)
		.putString("wrongWordsTimesString", wrongWordsTimesString)

		.putString("question_is", generateStringOfVocabs_is())
		.putInt("done_count", done_count)
		.putInt("correct_count", correct_count)
		.putInt("wrong_count", wrong_count)
		.putInt("word_count", word_count)

		.commit();
	}
	private void saveWrongWords(){
		wrongWordsEnString="";
		wrongWordsChString="";
		wrongWordsTimesString="";
		for(int i=0;i<wrongWords_E.size();i++){
			wrongWordsEnString=wrongWordsEnString+wrongWords_E.get(i)+"|";
			wrongWordsChString=wrongWordsChString+wrongWords_C.get(i)+"|";
			wrongWordsTimesString=wrongWordsTimesString+wrongWords_times.get(i)+"|";
		}
	}
	private String generateStringOfVocabs_is(){
		String string="";
		for(int i=0;i<vocabs_is.length;i++){
			string=string+vocabs_is[i]+"|";
		}
		return string;
	}
	public void saveTotalTime(int totalTime){
		SharedPreferences src = context.getSharedPreferences(testType+"TIMER", Context.MODE_PRIVATE);
		src.edit().putInt("totalTime", totalTime).commit();
	}
	public int getSavedTotalTime(){
		int totalTime=0;
		try{
			SharedPreferences src = context.getSharedPreferences(testType+"TIMER", Context.MODE_PRIVATE);
			totalTime=src.getInt("totalTime", 0);
		}catch(Exception e){}
		return totalTime;
	}
	public void setAnswersRange(int range){
		// Read by generateAnswers and addAnswers, so it must be set before generateTest to change
		// the option count.
		answers_range=range;
	} 
	public String getTotalCostTime(){
		 return getTimer.convertTime(getTimer.getTotalCostTime()); 
	}
	public String getTestSpeed(){
		int time=getTimer.getTotalCostTime();
		int done=done_count;
		double speed;
		try{
			// This is integer division. When done_count is 0 it throws ArithmeticException and the
			// total time is used instead. Example: 12345 and 4 give 3086, shown as 3.086 after the
			// division by 1000.
			speed=time/done;
		}catch(Exception e){
			speed=time;
		}
		speed=new BigDecimal(speed).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
		return (speed/1000)+"秒/个";
	}
	public void killTimer(){
		// no timer yet while the first unit is still loading
		if(getTimer.timer!=null)
			getTimer.timer.cancel();
	}
}
