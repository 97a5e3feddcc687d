/*
 * Public-field holder for a pushed issue update: append type, client and issue ids, answer, fixed
 * version, status, bug id and user name.
 */
package com.ralsalia.endusertest.model;

public class PushIssueInfo {
	
	public int append_type;
	public String client_id;
	public String issus_answer;
	public String issus_fixed_version;
	public String issus_id;
	public int issus_status;
	public long bug_id;
	public String user_name;

}
