/*
 * Lists the outcomes an FTP upload can report, from creating the directory to resumed and new
 * uploads.
 */
package com.ralsalia.endusertest.ftp;

public enum UploadStatus {
	Create_Directory_Fail,File_Exits,Remote_Bigger_Local,

	Upload_From_Break_Success,Upload_From_Break_Failed,

	Upload_New_File_Success,Upload_New_File_Failed;
}
