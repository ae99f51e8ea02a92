/*
 * Holds the fixed, ordered list of six entries, each pairing a title string with a text asset
 * under kahani/m1/. It is filled once when the class loads, the intro first and then files 01 to
 * 05.
 */
package com.evvalio.alankar;

import java.util.ArrayList;
import java.util.List;

public class StoryCatalog {

	/**
	 * Public and mutable, so any caller can change the catalog at run time.
	 */
	public static List<StoryEntry> stories = new ArrayList<StoryEntry>();
	
	static {
		stories.add(
				new StoryEntry("ys[kd ifjp;", "kahani/m1/intro.txt"));
		stories.add(
				new StoryEntry("v/;k; 1", "kahani/m1/kahani01.txt"));
		stories.add(
				new StoryEntry("v/;k; 2", "kahani/m1/kahani02.txt"));
		stories.add(
				new StoryEntry("v/;k; 3", "kahani/m1/kahani03.txt"));
		stories.add(
				new StoryEntry("v/;k; 4", "kahani/m1/kahani04.txt"));		
		stories.add(
				new StoryEntry("v/;k; 5", "kahani/m1/kahani05.txt"));		
	}
}
