/*
 * Reads and writes string values in one private preferences file named "jfyjustmap", which every
 * instance shares.
 */
package linku.jfyjustmap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用数据存取类，全部数据存于同一个配置文件
 */
public class SharedPreferencesUtil {
	private SharedPreferences mSharedPreferences;

	public SharedPreferencesUtil(Context context) {
		mSharedPreferences = context.getSharedPreferences("jfyjustmap", Context.MODE_PRIVATE);
	}

	// 未保存过的键返回""
	public String getPreferences(String key) {
		return mSharedPreferences.getString(key, "");
	}

	public void setPreferences(String key, String value) {
		// commit writes synchronously, so a read through another instance right after sees the new
		// value.
		mSharedPreferences.edit().putString(key, value).commit();
	}
}
