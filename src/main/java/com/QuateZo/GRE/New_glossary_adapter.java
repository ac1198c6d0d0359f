/*
 * Binds one word's entry to a grid cell. The constructor puts only the map at the page index into
 * its own list, so getCount is always 1 and New_glossary makes one adapter per page. getView
 * inflates the cell once, keeps its views in a VocabsItem tag for reuse, fills them from the map's
 * keys and sets the sound button to stream that word's recording.
 */
package com.QuateZo.GRE;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class New_glossary_adapter extends BaseAdapter {
	
	class VocabsItem{
		TextView wordTextView;
		TextView phoneticTextView;
		TextView meaningTextView;
		TextView synonymTextView;
		TextView sentenceTextView;
		Button phoneticButton;
	}
	private PackageManager packageManager;
	private Context mContext;
	private ArrayList<HashMap<String, Object>> mList;
	
	/**
	 * page must be a valid index in list; the one map is held by reference in a new one-element
	 * list.
	 */
	public New_glossary_adapter(Context context, ArrayList<HashMap<String, Object>> list, int page) {
		mContext = context;
		packageManager = context.getPackageManager();
		mList = new ArrayList<HashMap<String,Object>> ();
		mList.add(list.get(page));
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> vocabsInfo = mList.get(position);
		final VocabsItem vocabsItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.new_glossary_each_layout, null);
			vocabsItem = new VocabsItem();
			vocabsItem.wordTextView = (TextView) convertView.findViewById(R.id.new_glossary_word_textview1);
			vocabsItem.phoneticTextView = (TextView) convertView.findViewById(R.id.new_glossary_phonetic_textview1);
			vocabsItem.meaningTextView = (TextView) convertView.findViewById(R.id.new_glossary_meaning_textview1);
			vocabsItem.synonymTextView = (TextView) convertView.findViewById(R.id.new_glossary_synonym_textview1);
			vocabsItem.sentenceTextView = (TextView) convertView.findViewById(R.id.new_glossary_sentence_textview1);
			vocabsItem.phoneticButton = (Button) convertView.findViewById(R.id.new_glossary_phonetic_button);
			// The phonetic font is loaded from assets only when a cell is inflated, not when it is
			// reused.
			Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/segoeuil.ttf");
			vocabsItem.phoneticTextView.setTypeface(typeface);			
			convertView.setTag(vocabsItem);
		} else {
			vocabsItem = (VocabsItem) convertView.getTag();
		}
		// The keys word, phonetic, meanings, synonyms and sentences must all be present, because
		// toString is called on each value.
		vocabsItem.wordTextView.setText(vocabsInfo.get("word").toString());
		vocabsItem.phoneticTextView.setText(vocabsInfo.get("phonetic").toString());
		vocabsItem.meaningTextView.setText(vocabsInfo.get("meanings").toString());
		vocabsItem.synonymTextView.setText(vocabsInfo.get("synonyms").toString());
		vocabsItem.sentenceTextView.setText(vocabsInfo.get("sentences").toString());
		// The sound URL is VOICE_URI followed by the word and .mp3, e.g. the word abate gives
		// VOICE_URI + "abate.mp3".
		final String urlString =  New_main.VOICE_URI + vocabsInfo.get("word").toString() + ".mp3";
		// The listener is replaced on every bind, so a reused cell plays the word it shows now.
		vocabsItem.phoneticButton.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// A new player is made on every tap and released once it has played; any failure in
				// setup or playback releases it and shows the toast instead.
				MediaPlayer mp = new MediaPlayer();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				try {
					if (mp.isPlaying()) {
						mp.reset();
					}
					mp.setDataSource(urlString);
					// prepare blocks until the stream is ready; only then does playback start.
					mp.prepare();
					mp.start();
				} catch (Exception e) {
					mp.release();
					New_ui_toast.MakeText(mContext, "网络不通或源音频出错", Toast.LENGTH_LONG).show();
				}
			}
		});
		return convertView;
	}

}
