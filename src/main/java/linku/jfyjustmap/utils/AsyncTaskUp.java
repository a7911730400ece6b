/*
 * Checks for and installs an app update. doInBackground reads a version document, takes the
 * version, link and description from between their tags, and compares that version with the
 * installed versionName. If the remote version is newer, progress code -1 shows a download dialog,
 * and the worker thread waits until bStart is set by the Start button or by any dismissal. It then
 * downloads the package to external storage, reports percentages, and keeps the file only if its
 * package name and signatures match the installed app; onPostExecute then opens the installer. The
 * progress codes are: -2 for the checking message, -1 for the download dialog, 0–100 for percent,
 * and -9 for no update.
 */
package linku.jfyjustmap.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import linku.jfyjustmap.ui.R;

/**
 * 更新
 * 
 */
public class AsyncTaskUp extends AsyncTask<String, Integer, File> implements
		DialogInterface.OnDismissListener, View.OnClickListener {
	private final String mStrURL = "http://www.update-host.example/guess/";
	/**
	 * The same path is used on every run, and FileOutputStream truncates it, so an earlier
	 * download is overwritten.
	 */
	private String mSavePath = Environment.getExternalStorageDirectory()
			+ "/app-update.apk";
	private Context mContext;
	private InputStream mInputStream;
	private FileOutputStream mFileOutputStream = null;
	private URL mURL;
	private AlertDialog mAlertDialog;
	private ProgressBar up_progress;
	private TextView up_title, up_size;
	private Button up_canle, up_start, up_close;
	// 后台线程轮询 bStart，需 volatile 保证可见性
	private volatile Boolean bStart = false;
	/**
	 * Affects only the "no new version" toast for code -9.
	 */
	private Boolean bSilent = true;
	private UpgradeModel mUpgradeModel;

	public AsyncTaskUp(Context mContext, boolean flag) {
		this.mContext = mContext;
		mUpgradeModel = new UpgradeModel();
		mAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
				mContext, R.style.dialog)).create();
		mAlertDialog.setOnDismissListener(this);
		// Passing true makes the check visible: the message dialog is shown at once, and a toast
		// reports when there is no newer version.
		if (flag) {
			bSilent = false;
			publishProgress(-2);
		}
	}

	@Override
	protected File doInBackground(String... params) {
		String strVersion;
		File mFile = new File(mSavePath);
		try {
			mURL = new URL(mStrURL);
			Log.i("asd", mStrURL);
			mInputStream = mURL.openStream();
			// The whole response is buffered, then decoded as UTF-8 before the tag search.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = mInputStream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			strVersion = new String(out.toByteArray(), "UTF-8");
			Log.i("asd", strVersion);

			// Each value is the text between the first opening tag and the first closing tag. For
			// example, "<version>1.10</version>" gives "1.10". If a tag is missing, indexOf
			// returns -1 and substring throws, and the catch below turns that into a null result.
			mUpgradeModel.setVersion(strVersion.substring(
					strVersion.indexOf("<version>") + "<version>".length(),
					strVersion.indexOf("</version>")));
			mUpgradeModel.setLink(strVersion.substring(
					strVersion.indexOf("<link>") + "<link>".length(),
					strVersion.indexOf("</link>")));
			mUpgradeModel
					.setDescription(strVersion.substring(
							strVersion.indexOf("<description>")
									+ "<description>".length(),
							strVersion.indexOf("</description>")));
			Log.i("asd", "解析成功！");
			mInputStream.close();

			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					mContext.getPackageName(), 0);
			strVersion = info.versionName;

			Log.i("asd", compareVersion(mUpgradeModel.getVersion(), strVersion)
					+ "");
			// Versions are compared part by part, numbers by value: "1.10" is newer than "1.9".
			if (strVersion != null
					&& compareVersion(mUpgradeModel.getVersion(),
							strVersion) > 0) {
				// The dialog is shown from the UI thread. This thread stays in the loop until
				// bStart becomes true, which happens on a Start click or in onDismiss.
				publishProgress(-1);
				while (!bStart)
					;

				// A dismissal both cancels the task and releases the wait above, so this check
				// stops the download from starting after Close or Cancel.
				if (isCancelled()) {
					return null;
				}

				URL url = new URL(mUpgradeModel.getLink());
				Log.i("asd", mUpgradeModel.getLink());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				mInputStream = conn.getInputStream();
				mFileOutputStream = new FileOutputStream(mFile);

				buffer = new byte[conn.getContentLength() + 100];
				int numRead;
				double down, sum = 0.0;
				conn.connect();
				// A response code of 400 or above returns null, which onPostExecute reports as a
				// connection failure.
				if (conn.getResponseCode() >= 400) {
					return null;
				} else {
					// Also checked while downloading, so closing the dialog mid-download stops the
					// loop.
					while (!isCancelled()) {
						if (mInputStream == null) {
							return null;
						}
						numRead = mInputStream.read(buffer);
						sum += numRead;
						down = sum;
						if (numRead <= 0) {
							break;
						}
						mFileOutputStream.write(buffer, 0, numRead);
						// Percent is a hundred times the bytes read divided by the length. For
						// example, 1,000,000 bytes read of 2,000,000 shows 50. An unknown length
						// (-1) shows no percent.
						if (conn.getContentLength() > 0) {
							publishProgress((int) (down * 100 / conn.getContentLength()));
						}
					}
					conn.disconnect();
					mInputStream.close();
				}
			} else {
				// Code -9 closes the dialog. cancel(true) then makes AsyncTask skip onPostExecute,
				// and it also skips the signature check below.
				publishProgress(-9);
				cancel(true);
			}
		} catch (Exception e) {
			Log.i("asd", "解析失败！");
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (mFileOutputStream != null) {
					mFileOutputStream.close();
				}
				if (mInputStream != null) {
					mInputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A file whose package name or signers differ from the installed app is deleted rather
		// than installed.
		if (!isCancelled() && !hasSameSigner(mFile)) {
			Log.i("asd", "安装包签名不一致！");
			mFile.delete();
			return null;
		}
		return mFile;
	}

	/**
	 * Compares dotted versions part by part, ignoring case: parts of digits by value, others as
	 * text. A missing part counts as "0".
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		// Runs to the longer part count. "1.10" vs "1.9": 1 equals 1, then 10 > 9, so the result
		// is positive. "2" vs "2.0": the missing part becomes "0", so the result is 0. "1.0b" vs
		// "1.0a" is not all digits, so it compares as text, giving a positive result. BigInteger
		// keeps very long digit parts from overflowing.
		for (int i = 0; i < x.length || i < y.length; i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p)
					.compareTo(new BigInteger(q)) : p.compareToIgnoreCase(q);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Returns true only if the archive parses, has at least one signature, has the same package
	 * name, and has exactly the same set of signatures as the installed app; order does not matter
	 * because both sides become HashSets. Any exception gives false.
	 */
	private boolean hasSameSigner(File file) {
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = manager.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(File result) {
		if (!isCancelled()) {
			// Dismissing also calls onDismiss, whose cancel() does nothing on an already finished
			// task.
			mAlertDialog.dismiss();
			if (result == null) {
				Toast.makeText(mContext, "服务连接中断，请查看网络状态！",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is needed because mContext may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(result),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Shown before any result, for a check started with flag true.
		if (progress[0] == -2) {
			mAlertDialog.show();
			mAlertDialog.getWindow().setContentView(R.layout.dialog_msg);
		} else if (progress[0] == -1) {
			mAlertDialog.show();
			mAlertDialog.getWindow().setContentView(R.layout.dialog_down);
			// Looked up after setContentView so the views exist. The percent updates and onClick
			// use them later, so the -1 code must come before any 0–100 update.
			up_title = (TextView) mAlertDialog.findViewById(R.id.up_title);
			up_size = (TextView) mAlertDialog.findViewById(R.id.up_size);
			up_size.setText(mUpgradeModel.getDescription());
			up_progress = (ProgressBar) mAlertDialog
					.findViewById(R.id.up_progress);
			up_close = (Button) mAlertDialog.findViewById(R.id.up_close);
			up_close.setOnClickListener(this);
			up_start = (Button) mAlertDialog.findViewById(R.id.up_start);
			up_start.setOnClickListener(this);
			up_canle = (Button) mAlertDialog.findViewById(R.id.up_canle);
			up_canle.setOnClickListener(this);
		} else if (progress[0] >= 0 && progress[0] <= 100) {
			up_size.setText("当前下载了 " + progress[0] + "%");
			up_progress.setProgress(progress[0]);
		}else if(progress[0] == -9){
			mAlertDialog.dismiss();
			if(!bSilent){
				Toast.makeText(mContext,"没有新版本需要升级！",Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		cancel(true);
		bStart = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_close:
			mAlertDialog.dismiss();
			break;
		case R.id.up_start:
			// Releases the background wait so the download starts. The dialog switches to the
			// progress view at 0%, leaving only Close, which cancels through onDismiss.
			bStart = true;
			up_title.setText("正在下载");
			up_size.setText("当前下载了 0%");
			up_progress.setVisibility(View.VISIBLE);
			up_progress.setMax(100);
			up_progress.setProgress(0);
			up_close.setVisibility(View.VISIBLE);
			up_start.setVisibility(View.GONE);
			up_canle.setVisibility(View.GONE);
			break;
		case R.id.up_canle:
			mAlertDialog.dismiss();
			break;
		}
	}

}
