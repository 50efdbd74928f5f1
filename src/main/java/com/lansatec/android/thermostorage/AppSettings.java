/*
 * Keeps app settings as one JSON string, converted with Gson, in the default SharedPreferences
 * under the key APP_SETTINGS. getInstance builds a fresh object from that string on each call, or
 * a default one when nothing is stored. A caller therefore changes the clear date on its own copy
 * and must call saveInstance to persist it.
 */
package com.lansatec.android.thermostorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * アプリ設定クラス
 */
public class AppSettings {

    // アプリ設定クラス　デフォルトバージョン
    private static final int DEFAULT_APP_SETTINGS_VERSION = 1;

    // 設定のkey
    private static final String APP_SETTINGS_PREF_KEY = "APP_SETTINGS";

    // 設定クラスバージョン
    // 変更等不可
    private int settingsVersion;

    /**
     * メモリの履歴クリアを行った日付を基準とする
     */
    private long clearDateUnixTime;

    /**
     * 設定インスタンスを取得する
     */
    public static AppSettings getInstance(Context context) {
        AppSettings appSettings;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String jsonString = preferences.getString(APP_SETTINGS_PREF_KEY, "");
        // An empty or missing string means nothing has been saved yet, so the defaults are used:
        // version 1 and clear date 0.
        if (!TextUtils.isEmpty(jsonString)) {
            appSettings = gson.fromJson(jsonString, AppSettings.class);
        } else {
            appSettings = getDefaultInstance();
        }

        return appSettings;
    }

    /**
     * 既存の設定がない場合初期化を行う
     */
    private static AppSettings getDefaultInstance() {
        AppSettings appSettings = new AppSettings();
        appSettings.settingsVersion = DEFAULT_APP_SETTINGS_VERSION;
        appSettings.clearDateUnixTime = 0;
        return appSettings;
    }

    /**
     * クラスをpreferenceに設定する。
     *
     * @param context
     */
    public void saveInstance(Context context) {
        // preferenceに保存
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        // The whole object, settingsVersion included, is serialized, so a later getInstance
        // restores both fields. apply() writes asynchronously.
        preferences.edit().putString(APP_SETTINGS_PREF_KEY, gson.toJson(this)).apply();
    }

    public int getSettingsVersion() {
        return settingsVersion;
    }

    /**
     * 前回クリアを実行した日付を取得する
     *
     * @return 変更日付時刻
     */
    public long getClearDateUnixTime() {
        return clearDateUnixTime;
    }

    /**
     * クリア日付を保存する
     *
     * @param time 保存日時
     */
    public void setClearDateUnixTime(long time) {
        this.clearDateUnixTime = time;
    }

}
