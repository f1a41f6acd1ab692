/*
 * Writes and reads single string values in a SharedPreferences file named by the caller, so each
 * module name gets its own file.
 */
package com.lanlaria.zingclubfreeapp.home.retial_partners.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefrences {

	public  void writeStringPreferences(Context context,String ModuleName,String key,String value)
	{
		
	// Mode 0 is Context.MODE_PRIVATE.
	SharedPreferences pref =context.getSharedPreferences(ModuleName, 0); 

			
		
		SharedPreferences.Editor e=pref.edit().putString(key,value);
       // commit() writes to storage synchronously before it returns.
       e.commit();

	}
	
	public String  readStringPreferences(Context context,String ModuleName,String key,String value)
	
		{
			
		SharedPreferences pref =context.getSharedPreferences(ModuleName, 0); 
// The value argument is only the default, returned when the key is absent.
String stringpref=pref.getString(key,value);
			
		return stringpref;
			
		}
}
