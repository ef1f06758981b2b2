/*
 * Names the states a download task can be in and converts each to and from the lowercase text that
 * is stored as a task's status.
 */
package com.taldavia.ext.download;

public enum DownloadState {

	QUEUE,DOWLOADING,PAUSE,FINISH,ERROR,INSTALL,INSTALLERR;
	
	/**
	 * Unknown text gives null, and a null argument throws because equals is called on it.
	 */
	public static DownloadState parse(String val){
		return val.equals("queue")?QUEUE:
			   val.equals("downloading")?DOWLOADING:
			   val.equals("pause")?PAUSE:
			   val.equals("finish")?FINISH:
			   val.equals("error")?ERROR:
			   val.equals("install")?INSTALL:
			   val.equals("installerr")?INSTALLERR:
				   null;
	}
	
	@Override
	public String toString() {
		return QUEUE==this?"queue":
			   DOWLOADING==this?"downloading":
			   PAUSE==this?"pause":
			   FINISH==this?"finish":
			   ERROR==this?"error":
			   INSTALL==this?"install":
			   INSTALLERR==this?"installerr":
				   "";
	}
}
