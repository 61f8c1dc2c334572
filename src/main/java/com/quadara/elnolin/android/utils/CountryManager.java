/*
 * Loads the country list from the countrycode/code.ini asset and caches it behind a SoftReference,
 * so the asset is parsed again only after the garbage collector drops the list. Entries are split
 * on !###!, and their fields on !#-#! in the order name, code, phone match and minimum length.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;

import com.quadara.elnolin.android.entity.Country;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CountryManager{
	
	 public static synchronized List<Country> getCountryList(Context context) {
		// Parses again when nothing is cached yet or the cached list was collected.
		if (mCountryBean == null || mCountryBean.get() == null) {
			 List<Country> tmp = new ArrayList<Country>();
			 // A failed read makes readAsset return null, and this split then throws
			 // NullPointerException.
			 String[] pair = readAsset("countrycode/code.ini",context).split("!###!");
			 String[] symbolAndName;
			 
			 for(String unit:pair){
			 	symbolAndName = unit.split("!#-#!");
			 	//去除字符串前后的空白 java已经提供trim() 
			 	symbolAndName[0] = symbolAndName[0].trim();
			 	Country bean = new Country();
			 	bean.setCountryName(symbolAndName[0]);
			 	bean.setCountryCode(symbolAndName[1]);
			 	bean.setCountryPhoneMatch(symbolAndName[2]);
				// A non-numeric fourth field throws NumberFormatException.
				bean.setMinLength(Integer.parseInt(symbolAndName[3]));
			 	tmp.add(bean);
			 }
			 mCountryBean = new SoftReference<List<Country>>(tmp);
		}
		return mCountryBean.get();
	}
	
	public static SoftReference<List<Country>> mCountryBean;
	
	private static String readAsset(String path, Context mApplicationContext){
		InputStream is = null;
		 try {
				is = mApplicationContext.getAssets().open(path);
				StringBuilder builder = new StringBuilder();
				int ch;
				// Each byte is cast to a char on its own, so only single-byte text survives
				// intact.
				while ((ch = is.read()) != -1) {
					builder.append((char) ch);
				}
				String code = builder.toString();
				return code.replace("\r\n", "");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
 	}
}
