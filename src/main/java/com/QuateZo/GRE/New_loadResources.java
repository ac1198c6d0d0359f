/*
 * Runs the launch screen: it checks storage and the local word database, registers a random key on
 * first launch, asks a server for version and message data, and then hands over to the main screen
 * or to an update download. onCreate takes one of three paths: no mounted external storage ends in
 * an error dialog, a missing key file means first launch, and otherwise the database is checked
 * and the server is contacted on a worker thread. Progress text flows through updateLoadingNews to
 * a handler made on the UI thread. The static serverDatas array carries the pipe-split server
 * reply to checkUpdate, showMessage and the download code, and control leaves through jumpToMain
 * or jumpToMainAndExit.
 */
package com.QuateZo.GRE;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gfan.sdk.statitistics.GFAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class New_loadResources extends Activity {

	/**
	 * Tick counter shared by the timer tasks below; loaded's timer runs at 0, 1, 2 and 3 seconds,
	 * giving 1, 2, 3, 4, so the main screen opens on the fourth tick.
	 */
	int timeri = 0;
	New_db_helper dbHelper;

	/**
	 * Fields of the server reply split on '|', read at the indexes below; index 0 is not read
	 * here, and the array is null when the request fails.
	 */
	public static String[] serverDatas;
	public static int DATA_APP_VERSION = 1;
	public static int DATA_APP_VERSION_HEADLINES = 2;
	public static int DATA_APP_DOWNLOAD_URI = 3;
	public static int DATA_APP_MESSAGE = 4;
	public static int DATA_APP_SHARE_URI = 5;

	/**
	 * Receives what=1 (open main) or what=2 (exit), and runs the runnables posted from worker
	 * threads on its own looper.
	 */
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GFAgent.setReportUncaughtExceptions(true);
		setContentView(R.layout.new_loadresources);

		// Must run before the first updateLoadingNews call, which sends through the handler
		// created here.
		loadingNewsHandler();
		updateLoadingNews("检测数据源");

		if (!checkSDCardMounted()) {
			forceExit("无法读取SD卡");
		} else if (checkFirstTimeAccess()) {
			updateLoadingNews("初始化");
			// Writing the key file makes checkFirstTimeAccess false on every later launch.
			writeKey(makeKey());

			Intent intent = new Intent(this, New_firstTimeAccess.class);
			startActivity(intent);

			updateLoadingNews("安装词库");
			Thread thread = new Thread() {
				public void run() {
					Looper.prepare();
					dbHelper = new New_db_helper(New_loadResources.this);
					dbHelper.iniTables();
					jumpToMain();
				}
			};
			thread.start();
		} else {
			// checkDatabase also assigns dbHelper, which checkVocabsSource and createAppsInfoTable
			// then use; if it returns false the vocabulary check is skipped and the tables are
			// rebuilt.
			if (!checkDatabase() || !checkVocabsSource()) {
				try {
					dbHelper = new New_db_helper(this);
					dbHelper.iniTables();
				} catch (Exception e) {
					forceExit("数据源损坏，请重新安装应用");
					// Returning here keeps the server thread from starting after the error dialog.
					return;
				}
			}

			updateLoadingNews("获取数据");
			if (!checkAppsInfo()) {
				dbHelper.createAppsInfoTable();
			}

			// The HTTP request blocks, so it runs off the UI thread; a server message delays
			// loaded until its dialog is confirmed.
			new Thread() {
				public void run() {
					accessServer();
					if (!showMessage()) {
						loaded();
					}
				}
			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GFAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 确认退出对话框
			New_ui_dialog.DialogBuilder dialogBuilder = new New_ui_dialog.DialogBuilder(this);
			dialogBuilder.setTitle("确定退出应用？").setPositiveButton("是的", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					jumpToMainAndExit();
				}
			}).setNegativeButton("不是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = dialogBuilder.create();
			dialog.show();
		}
		// Returns false for every key, so the event is reported as not handled.
		return false;
	}

	private class timeTask extends TimerTask {
		@Override
		public void run() {
			timeri++;
			// The run that takes the count past 5 finishes the activity.
			if (timeri > 5)
				finish();
		}
	}

	void loadingNewsHandler() {

		loadingNewsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					((TextView) findViewById(R.id.new_loadresources_loading_textview)).setText(loadingNewString);
				}
			}
		};
	}

	static String loadingNewString;
	public static Handler loadingNewsHandler;

	/**
	 * The text goes through a static field and is read only when the message is handled, so
	 * several quick calls all show the last text stored.
	 */
	public static void updateLoadingNews(String news) {
		loadingNewString = news;
		Message msg = new Message();
		msg.what = 1;
		loadingNewsHandler.sendMessage(msg);
	}

	/**
	 * 
	 * 调出首页
	 */
	private void jumpToMain() {
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
		finish();
	}

	void loaded() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// 检测更新
				if (checkUpdate()) {
					getUpdateDownload();
				} else {
					// 每秒计数一次，超过3次后调出主程序
					Timer timer = new Timer();
					// The task needs the local timer in order to cancel itself once the main
					// screen has been opened.
					timer.schedule(new TimerTask() {
						public void run() {
							timeri++;
							if (timeri > 3) {
								jumpToMain();
								timer.cancel();
							}
						}
					}, 0, 1000);
				}
			}
		});
	}

	/**
	 * 
	 * 退出应用
	 */
	private void jumpToMainAndExit() {
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
		finish();
	}

	/**
	 * 
	 * 检测SD卡是否已挂载
	 */
	private boolean checkSDCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 检查是否初次访问
	 */
	private boolean checkFirstTimeAccess() {
		File file = new File(New_main.KEY_PATH);
		return !file.exists();
	}

	/**
	 * 
	 * 生成 key
	 */
	private String makeKey() {
		int totalKeyLength = 10;
		String sourceString = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		String keyString = "";
		for (int i = 0; i < totalKeyLength; i++) {
			// Math.random() is below 1, so the index falls in 0 to 61 and the one-character
			// substring stays in range; for example, 0.5 gives index 31, which is 'f'.
			int ran_i = (int) (Math.random() * sourceString.length());
			keyString += sourceString.substring(ran_i, ran_i + 1);
		}
		return keyString;
	}

	/**
	 * 
	 * 写入key
	 * 
	 * @param key
	 */
	private boolean writeKey(String key) {
		boolean ret = false;
		try {
			File dir = new File(New_main.KEY_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			FileOutputStream fos = new FileOutputStream(new File(New_main.KEY_PATH));
			fos.write(key.getBytes());
			fos.close();

			// The new key is also reported as a GFAgent event; any exception in this method yields
			// false.
			GFAgent.onEvent(New_loadResources.this, key);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 
	 * 检测数据库
	 */
	private boolean checkDatabase() {
		dbHelper = new New_db_helper(this);

		return dbHelper.database != null;
	}

	/**
	 * 
	 * 检测词库
	 */
	private boolean checkVocabsSource() {
		boolean ret = false;
		try {
			// A row for the word "abandon" counts as proof that the vocabulary data is installed;
			// a missing row or any exception gives false.
			Cursor cursor = dbHelper.selectVocabs("abandon");
			ret = cursor.moveToNext();
			cursor.close();
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 检测APP表
	 */
	private boolean checkAppsInfo() {
		boolean ret = false;
		try {
			// Only whether the query throws matters; an exception is taken to mean the table is
			// missing.
			dbHelper.selectAppsInfo(New_db_helper.APPSINFO_KEY_USERNAME);
			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * 
	 * 连接服务器
	 */
	private void accessServer() {
		New_settings settings = new New_settings(this);

		String[] name = { "action", "key", "name", "gender" };
		String[] value = { "access", New_settings.appKey, settings.usernameString, settings.gender + "" };

		serverDatas = getServerData(New_main.CHECK_UPDATE_URI, name, value);
	}

	/**
	 * 
	 * 检查是否有新版本 true有新版 false无新版
	 */
	private boolean checkUpdate() {
		try {
			// 获取最新版本
			int prospectiveVersion = Integer.parseInt(serverDatas[DATA_APP_VERSION]);
			// 获取当前版本
			int currentVersion = Integer.parseInt(New_settings.appVersion);
			// 比较版本
			if (prospectiveVersion > currentVersion)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	Dialog progressDialog;

	/**
	 * 
	 * 下载更新
	 */
	private void getUpdateDownload() {
		New_ui_dialog.DialogBuilder myDialogBuilder = new New_ui_dialog.DialogBuilder(this);
		myDialogBuilder.setTitle("检测到有新版本 " + serverDatas[DATA_APP_VERSION]).setMessage(serverDatas[DATA_APP_VERSION_HEADLINES])
				.setPositiveButton("马上下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownload();
						dialog.dismiss();
					}
				}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						jumpToMain();
					}
				});
		myDialogBuilder.create().show();
	}

	/**
	 * 
	 * apk下载
	 */
	private void startDownload() {
		New_ui_dialog.DialogBuilder myDialogBuilder = new New_ui_dialog.DialogBuilder(this);
		myDialogBuilder.setTitle("正在下载，请稍候");

		// 准备dialog

		progressDialog = myDialogBuilder.create();
		progressDialog.show();

		new Thread() {
			public void run() {

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(serverDatas[DATA_APP_DOWNLOAD_URI]);
				HttpResponse responce;
				try {
					updateLoadingNews("下载中");
					responce = client.execute(get);
					HttpEntity entity = responce.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File dir = new File(New_main.APPDOWNLOAD_DIR);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File file = new File(New_main.APPDOWNLOAD_PATH);

						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int totalcount = 0;

						// Reads 1024-byte chunks until read reports end of stream.
						while ((ch = is.read(buf)) > 0) {
							totalcount += ch;
							fileOutputStream.write(buf, 0, ch);
							// length is a long, so the division is done in long; 512000 of 2048000
							// bytes shows 25%.
							updateLoadingNews("下载中" + totalcount * 100 / length + "%");
						}
					}

					updateLoadingNews("准备安装");

					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

					// Posts back to the handler to close the dialog and open the installer.
					finishDownload();
				} catch (IOException e) {
					e.printStackTrace();
					// the download failed: the app goes on as after "下次再说"
					progressDialog.dismiss();
					jumpToMain();
				}
			}
		}.start();
	}

	/**
	 * 
	 * 下载完毕
	 */
	void finishDownload() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				progressDialog.cancel();
				startInstall();
			}
		});
	}

	/**
	 * 
	 * 开始安装
	 */
	void startInstall() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type makes the view intent hand the file to the package
		// installer.
		intent.setDataAndType(Uri.fromFile(new File(New_main.APPDOWNLOAD_PATH)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 获取服务器data
	 */
	private String[] getServerData(String uri, String[] name, String[] value) {
		String[] serverDatas = null;
		HttpPost httpPost = new HttpPost(uri);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Pairs name[i] with value[i] by position, so name must have at least as many entries as
		// value.
		for (int i = 0; i < value.length; i++) {
			params.add(new BasicNameValuePair(name[i], value[i]));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String datas = EntityUtils.toString(httpResponse.getEntity());
				// The pipe is escaped because split takes a regular expression; trailing empty
				// fields are dropped, so "a|12|notes|url||" yields only four entries.
				serverDatas = datas.split("\\|");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverDatas;
	}

	/**
	 * 
	 * 检测错误
	 */
	private void forceExit(String msg) {
		New_ui_dialog.DialogBuilder myDialogBuilder = new New_ui_dialog.DialogBuilder(this);
		myDialogBuilder.setTitle("出错啦").setMessage(msg).setPositiveButton("退出应用", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				jumpToMainAndExit();
			}
		});
		myDialogBuilder.create().show();
	}

	/**
	 * 
	 * showMessage
	 * 
	 * @return true存在Message false 不存在Message
	 */
	private boolean showMessage() {
		boolean ret = false;

		String msg = "";
		try {
			// A missing or null reply leaves msg empty, so the method returns false and the caller
			// calls loaded directly.
			msg = serverDatas[DATA_APP_MESSAGE];
		} catch (Exception e) {
		}
		if (!msg.equals("")) {
			ret = true;

			handler.post(new Runnable() {

				@Override
				public void run() {
					New_ui_dialog.DialogBuilder myDialogBuilder = new New_ui_dialog.DialogBuilder(New_loadResources.this);
					myDialogBuilder.setTitle("新消息 ").setMessage(serverDatas[DATA_APP_MESSAGE])
							.setPositiveButton("好的", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Update checking resumes only after the message is
									// acknowledged.
									loaded();
									dialog.dismiss();
								}
							});
					myDialogBuilder.create().show();
				}
			});
		}
		return ret;
	}

	private void showPersonalPreference() {
		New_ui_dialog.DialogBuilder dialogBuilder = new New_ui_dialog.DialogBuilder(this);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView textView = new TextView(this);
		textView.setText("");
		linearLayout.addView(textView);

		EditText editText = new EditText(this);
		editText.setHint("请输入您的昵称");
		linearLayout.addView(editText);
		// The confirm button starts New_firstTimeAccess and closes the dialog.
		dialogBuilder.setTitle("个人喜好").setContentView(linearLayout).setPositiveButton("好了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(New_loadResources.this, New_firstTimeAccess.class);
				startActivity(intent);

				dialog.dismiss();

			}
		});
		Dialog dialog = dialogBuilder.create();
		dialog.show();
	}
}
