/*
 * Holds one process-wide flag, true until setRun changes it, read through getRun.
 */
package com.lanlaria.zingclubfreeapp.models;

public class SearchFrequentServiceModel {
	private static boolean run = true;
	public static boolean getRun()
	{
		return run;
	}
	public static void setRun(boolean val)
	{
		run = val;
	}
}
