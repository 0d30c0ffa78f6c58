/*
 * Lists the files of a configured directory, optionally only those whose absolute path contains a
 * pattern, and renders them as plain names or as download links. Each render rereads the directory
 * and keeps the resulting names in fileNames, which isFileName then checks, so a name counts as
 * valid only if it appeared in the most recent render. Download links carry the page widget id,
 * this element's id and a numeric id for the file name, so a later request can be routed back to
 * this element.
 */
package arc.remgem.html.form;

import arc.remgem.log.Logger;
import arc.remgem.utils.Log;
import arc.remgem.utils.StringFormat;
import arc.remgem.utils.StringIdentMap;
import arc.remgem.utils.ValuePersistence;
import arc.remgem.utils.snippet.Snippet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WidgetFileList extends FormElement{
	Logger log = Logger.getInstance(WidgetFileList.class);
	private final Snippet filelistSnippet;
	private final Snippet filelistEntrySnippet;
	private final Snippet filelistEntryDownloadSnippet;
	
	private String directory = null;
	private String filePattern = null;
	private String label = null;
	private boolean downloadable = false;
	
	/**
	 * Names from the last getFileListContent call; null before the first render or when the
	 * directory could not be read.
	 */
	private String[] fileNames = null;
	
	public WidgetFileList(int id) {
		super(id, null);
		// init snippets
		filelistSnippet           = getSnippet("w_fileListSnippet");
		filelistEntrySnippet      = getSnippet("w_fileListEntrySnippet");
		filelistEntryDownloadSnippet      = getSnippet("w_fileListEntryDownloadSnippet");
	}
 
	public String getHTML(String pagekey) {
		filelistSnippet.resetReplacements();
		filelistSnippet.replace("label", label);
		
		filelistSnippet.replace("content", getFileListContent(pagekey));
		
		if(ValuePersistence.getInstance().getUserAgent().toLowerCase().indexOf("qnx") != -1) {
			filelistSnippet.replace("qnx", "qnx-font");
		} else {
			filelistSnippet.replace("qnx", "");
		}
		return filelistSnippet.toString();
	}
	
	private String getFileListContent(String pagekey) {
		StringBuffer sb = new StringBuffer();
		fileNames = getFileNames();
		
		if(fileNames != null) {
			for (int i = 0; i < fileNames.length; i++) {
				String filename = fileNames[i];
				
				if(downloadable) {
					// download
					filelistEntryDownloadSnippet.resetReplacements();
					// The value parameter is a numeric id registered for the file name, not the
					// name itself.
					filelistEntryDownloadSnippet.replace("url", "/gem/s/set?wid="+getWidgetID(pagekey)+"&id="+String.valueOf(getId())+"&value="+getFileID(filename));
					filelistEntryDownloadSnippet.replace("name", StringFormat.escapeHTML(filename));
					sb.append(filelistEntryDownloadSnippet.toString());


				} else {
					// plain entry
					filelistEntrySnippet.resetReplacements();
					filelistEntrySnippet.replace("name", StringFormat.escapeHTML(filename)); 
					sb.append(filelistEntrySnippet.toString());
				}
			}
		}
		return sb.toString();
	}
	
	
	private String getFileID(String filename) {
		return String.valueOf(StringIdentMap.getInstance().getIDByString(filename, true));
	}
	
	/**
	 * Tries to get the filenames from the global filesystem
	 * @return
	 */
	private String[] getFileNames() {
		// Falls through to the invalid-directory log when directory is unset, missing or not a
		// directory.
		if(directory != null) {
			File f = new File(directory);
			
			if(f.exists() && f.isDirectory()) {
				File[] fl = f.listFiles();
				
				// File.listFiles returns null when the path cannot be listed, for example on an
				// I/O error.
				if(fl != null) {
					if(filePattern != null) {
						// Non-matching entries are nulled in place rather than removed; with
						// pattern ".log", /data/a.log stays and /data/b.txt becomes null.
						for (int i = 0; i < fl.length; i++) {
							if(fl[i] != null) {
								if(fl[i].getAbsolutePath().indexOf(filePattern) == -1) {
									fl[i] = null;
									continue;
								}
							}
						}
					}
					
					return getFileNamesAsString(fl);
				} else {
					Log.logError("WidgetFileList: No files found in "+directory);
					return null;
				}
			}
		}
		
		Log.logError("WidgetFileList: Invalid directory: "+directory);
		return null;
	}
	
	/**
	 * Skips the entries nulled by the pattern filter and keeps only the bare file names, without
	 * the directory.
	 */
	private String[] getFileNamesAsString(File[] files) {
		List fList = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			if(files[i] != null) {
				fList.add(files[i].getName());
			}
		}
		return (String[]) fList.toArray(new String[fList.size()]);
	}
	
	/**
	 * Test if the given filename is in the fileNames array
	 * @param name
	 * @return true if this is a valid filename
	 */
	public boolean isFileName(String name) {
		if(name == null || fileNames == null) return false;
		
		for (int i = 0; i < fileNames.length; i++) {
			if(fileNames[i].equals(name)) return true;
		}
		
		return false;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public void setFilePattern(String pattern) {
		this.filePattern = pattern;
	}
	
	public void setDownloadable(boolean val) {
		this.downloadable = val;
	}
}
