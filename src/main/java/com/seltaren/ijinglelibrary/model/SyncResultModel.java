package com.seltaren.ijinglelibrary.model;

import java.util.ArrayList;

/**
 * Collects the results of a sync: imported, failed and orphaned sounds. Each add method appends
 * the sound to its list and adds its title, followed by a newline, to a matching text used for
 * display. clearResult then drops orphans that also appear among the failures.
 */
public class SyncResultModel {

	private ArrayList<JingleSound> orphanFiles = new ArrayList<JingleSound>();
	private ArrayList<JingleSound> dbxImported = new ArrayList<JingleSound>();
	private ArrayList<JingleSound> dbxFail = new ArrayList<JingleSound>();

	private String orphanFileText = "";
	private String dbxFailText= "";
	private String dbxImportedText = "";
	
	public void addDbxImportedFile(JingleSound s) {
		dbxImported.add(s);
		dbxImportedText += s.getTitle() + "\n";
	}
	
	public void addDbxFailedFile(JingleSound s) {
		dbxFail.add(s);
		dbxFailText += s.getTitle() + "\n";
	}
	
	public void addOrphanedFile(JingleSound s) {
		orphanFiles.add(s);
		orphanFileText += s.getTitle() + "\n";
	}
	
	/**
	 * True if any of the three lists is non-empty, not only the orphan list.
	 */
	public boolean foundOrphanedFiles() {
		int total = orphanFiles.size()+dbxFail.size()+dbxImported.size();
		return total > 0;
	}

	/**
	 * Returns the live lists, so callers share this model's data.
	 */
	public ArrayList<JingleSound> getOrphanedFiles() {
		return orphanFiles;
	}

	public ArrayList<JingleSound> getDbxImportedFiles() {
		return dbxImported;
	}

	public ArrayList<JingleSound> getDbxFailedFiles() {
		return dbxFail;
	}
	
	public String getOrphanedText() {
		return orphanFileText;
	}

	public String getFailedText() {
		return dbxFailText;
	}
	
	public String getImportedText() {
		return dbxImportedText;
	}
	
	/**
	 * Removes from the orphan list every sound whose id matches a failed sound. The text fields
	 * are not changed, so getOrphanedText can still list removed titles.
	 */
	public void clearResult(){
		for(int i=0; i< dbxFail.size(); i++) {
			JingleSound s = dbxFail.get(i);
			
			for(int j=0; j< orphanFiles.size(); j++) {
				JingleSound orphan = orphanFiles.get(j);
				if (orphan.getId() == s.getId() ) {
					orphanFiles.remove(orphan);
					// Steps back one place after each removal, because the next element has
					// shifted into index j. Without this it would be skipped.
					j--;
				}
				
			}
		}
		
	}
}
