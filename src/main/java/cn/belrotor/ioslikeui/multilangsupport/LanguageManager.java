/*
 * Loads the resources of a separately installed language-pack app for a locale and keeps them in
 * static fields shared through one lazily created instance. loadLanguagePackage turns the locale
 * into a package name, reuses the stored resources while the locale string is unchanged, and
 * otherwise asks PackageManager for that package and wraps its Resources with the default ones.
 * The three getters only report what the last load left, so a load must run before they return
 * anything non-null.
 */
package cn.belrotor.ioslikeui.multilangsupport;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LanguageManager {
	/**
	 * Locales that need no pack: buildPackageName returns null for them, and the load then clears
	 * the pack resources.
	 */
	private static final Set supportedLocales = new HashSet(Arrays.asList("en_US", "zh_CN", "zh_TW"));
	private static LanguageManager	instance = null;
	private static Resources	languageResources = null;
	private static LayoutInflater.Factory inflaterFactory = new LanguageInflaterFactory();
	private static String		currentLocale = null;

	private LanguageManager(){
		languageResources = null;
		currentLocale = null;
	}

	public static LanguageManager getInstance(){
		if(instance == null){
			instance = new LanguageManager();
		}
		return instance;
	}
	public LayoutInflater.Factory getInflaterFactory(){
		if(languageResources!=null){
			return inflaterFactory;
		}
		return null;
	}

	private static String buildPackageName( Locale locale ){
		// For example, Locale zh_CN gives zh_CN, which is in the set, so null; fr_FR gives fr_FR
		// appended to the fixed prefix.
		String name = locale.getLanguage() + "_" + locale.getCountry();
		if(supportedLocales.contains(name))
            return null;
		return "mobi.ralvoto.launcher.language." + name;
	}

	public Resources loadLanguagePackage(Locale locale, PackageManager pm, Resources defaultRes){
		Resources res = null;
		if(locale == null)
			return res;
		String pack = buildPackageName(locale);
		if(pack==null){
			languageResources = null;
			return languageResources;
		}
		if(currentLocale==null)
		{
			currentLocale = locale.toString();
		}else
		{
			String newLocale = locale.toString();
			// if current locale not change, no need reload res 
			if(newLocale.equals(currentLocale) && languageResources != null){
				return languageResources;
			}
			currentLocale = newLocale;
		}
		try {
			res = pm.getResourcesForApplication(pack);
			if(res!=null){
				languageResources = new LanguagePackResources(defaultRes, res, pack);
			}
		} catch (PackageManager.NameNotFoundException e) {
			languageResources = null;
			Log.d("multi-language", "load language package failure: "+ pack+", default language is English");
		}
		return languageResources;
	}

	public boolean hasLanguagePackage(){
		return (languageResources != null);
	}

	public Resources getLanguageResources(){
		return languageResources;
	}

}
