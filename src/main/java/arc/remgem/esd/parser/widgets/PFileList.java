/*
 * Holds the settings for a file list: label, directory, file name pattern and a downloadable flag.
 * These fields are filled only through the setters, not by parsing custom keys, which are all
 * silently ignored.
 */
package arc.remgem.esd.parser.widgets;

import arc.remgem.esd.parser.ESDParseException;

public class PFileList extends AbstractPWidget {
  private String label, directory, filePattern;
  private boolean downloadable;

  public PFileList() {
    this.label = null;
    this.directory = null;
    this.filePattern = null;
    this.downloadable = false;
  }
  
  public void setLabel(String label) {
    this.label = label;
  }

  public void setDirectory(String directory) {
    this.directory = directory;
  }

  public void setFilePattern(String filePattern) {
    this.filePattern = filePattern;
  }
  
  public String getLabel() {
    return label;
  }

  public String getDirectory() {
    return directory;
  }

  public String getFilePattern() {
    return filePattern;
  }
  
  protected void handleCustomContent(String[] parts) throws ESDParseException {
    /* ignore */
  }

  /**
   * Returns null rather than an empty array, unlike PSearch.
   */
  public String[] getMandatoryKeys() {
    return null;
  }

  public boolean isDownloadable() {
    return downloadable;
  }

  public void setDownloadable(boolean downloadable) {
    this.downloadable = downloadable;
  }
}
