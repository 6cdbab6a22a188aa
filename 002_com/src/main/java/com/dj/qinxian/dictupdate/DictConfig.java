/*
 * Holds constants shared by the dictionary-update code: the parse-state codes that
 * UpdateXmlHandler switches on, the remote addresses and local file name for the dictionary list,
 * and some numeric settings.
 */
package com.dj.qinxian.dictupdate;

public class DictConfig {
	
  /**
   * ITEM_STATE, GROUP_STATE and VERSION_STATE are the values of UpdateXmlHandler's state field;
   * the passcode state 3 has no constant here.
   */
  public static final int ITEM_STATE = 0;
  public static final String DICT_INTERFACE_URL = "http://dict-mobile.iciba.com/interface/index.php";
  public static final String DICT_XML_URL = "http://download.iciba.com/dict_file/android/sdk/xml/dmdata-iciba.xml";
  public static final String DICT_XML_FILE_NAME = "dmdata-iciba.xml";
  public static final int GROUP_STATE = 1;
  public static final String DICT_VERSION = "1.3"; 
  public static final int VERSION_STATE = 2;
  public static final String PASSCODE = "PASSCODE_PLACEHOLDER";
  public static final String STATISTICS_NAME = "iciba_statistics";
  public static final String UPLOAD_ACTION = "COM.KINGSOFT.ICIBA.UPLAOD";
  public static final String ACTION_XML_FILE_UPDATE = "ICIBA.XML.FILE.UPDATE";
  public static final int MAX_RETRY = 7; 
  public static final int STATISTICS_TYPE = 2;
  public static final int UPDATE_STATE = 1;

  public static final int CACHE_HOURS = 12;
  
}
