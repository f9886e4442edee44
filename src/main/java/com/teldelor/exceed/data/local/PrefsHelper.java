/*
 * Offers string and string-set reads and writes over one private SharedPreferences instance,
 * opened at construction. Every write goes through apply(), which updates memory at once and saves
 * to disk in the background.
 */
package com.teldelor.exceed.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldelor.exceed.injection.ApplicationContext;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wraps the "teldelor_tribe_prefs" file, which Config also uses for KEY_BASE_DOMAIN.
 */
@Singleton
public class PrefsHelper  {
  
  public static final String PREF_FILE_NAME = "teldelor_tribe_prefs";

  private final SharedPreferences preferences;
  
  @Inject
  public PrefsHelper(@ApplicationContext Context context) {
    preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
  }

  public SharedPreferences getPreferences() {
    return preferences;
  }

  public void clear() {
    // Wipes every key in the file, including the subdomain stored by Config.init(String), so a
    // later Config.init() reads "".
    preferences.edit().clear().apply();
  }

  public void save(String key, String value) {
    preferences.edit().putString(key, value).apply();
  }

  public void save(String key, Set<String> value) {
    preferences.edit().putStringSet(key, value).apply();
  }

  public String get(String key) {
    // A missing key reads as "" here, whereas getSet below gives null.
    return get(key, "");
  }

  public Set<String> getSet(String key) {
    return preferences.getStringSet(key, null);
  }

  public String get(String key, String defValue) {
    return preferences.getString(key, defValue);
  }

  public void remove(String key) {
    preferences.edit().remove(key).apply();
  }
}
