/*
 * Mutable pair of a title and an asset path; the no-argument constructor leaves both null.
 */
package com.evvalio.alankar;

public class StoryEntry {

	public String title;
	public String assetPath;
	
	public StoryEntry(String title, String assetPath) {
		this.title = title;
		this.assetPath = assetPath;
	}
	
	public StoryEntry() {
		
	}
}
