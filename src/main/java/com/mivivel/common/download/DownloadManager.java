/*
 * getInstance returns the static manager field as it stands, without creating an instance.
 */
package com.mivivel.common.download;

/**
 * 应用内下载升级
 */
public class DownloadManager {
	public static DownloadManager manager;

	public static DownloadManager getInstance()
	{
		return manager;
	}


	public void setState(boolean state)
	{
		throw null;
	}



	public DownloadConfiguration getConfiguration()
	{
		throw null;
	}

	public String getApkUrl()
	{
		throw null;
	}

	public void release(){
		throw null;
	}
}
