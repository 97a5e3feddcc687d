/*
 * Results a download can report: remote file missing, local file larger than remote, and success
 * or failure of a resumed or new download.
 */
package com.ralsalia.endusertest.ftp;

public enum DownloadStatus {
	Remote_File_Does_Not_Exist,Local_Bigger_Remote,Download_From_Break_Success,Download_From_Break_Failed,
	
	Download_New_Success,Download_New_Failed;
}
