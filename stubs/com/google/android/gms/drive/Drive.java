package com.google.android.gms.drive;

/** Stand-in for Drive's API and app-folder scope, which the stand-in client takes and ignores. */
public class Drive
{
	public static final String API = "Drive.API";
	public static final String SCOPE_APPFOLDER = "https://www.googleapis.com/auth/drive.appdata";
}
