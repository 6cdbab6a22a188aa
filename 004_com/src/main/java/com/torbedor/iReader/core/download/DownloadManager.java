/*
 * Keeps Download objects in a map keyed by their target file path and runs them one at a time.
 * initDownloads must be called first; until then lookups return null, counts return 0 and
 * addDownload fails. Each download's state is read from mDownloadInfo.downloadStatus, where the
 * methods treat 1 as running, 2 as stopped and 3 as waiting. startNextDownload promotes a single
 * waiting download, trying DownloadPriority paths first, as long as the running count is below
 * getMaxConcurrentCount.
 */
package com.torbedor.iReader.core.download;

import com.dj.muxiang.download.DownloadPriority;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.tools.LOG;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager
{
	/**
	 * A ConcurrentHashMap, so the key-set loops in the unsynchronized methods can run while other
	 * threads add or remove entries.
	 */
	private Map<String, Download> downloads;
	/**
	 * True only while pauseAll runs; startNextDownload returns early while it is set.
	 */
	private boolean pausingAll;

	public synchronized boolean addDownload(Download dl)
	{
		// filePathName is the map key, so a download without one is rejected. Adding a second
		// download with the same path replaces the first without cancelling it.
		if (dl == null || dl.mDownloadInfo == null
		        || dl.mDownloadInfo.filePathName == null || downloads == null)
		{
			return false;
		}

		downloads.put(dl.mDownloadInfo.filePathName, dl);
		return true;
	}


	public void waitDownload(String path)
	{
		Download d = getDownload(path);
		if (d != null)
		{
			d.waiting();
		}
	}

	public void startNextDownload()
	{
		if (pausingAll)
		{
			return;
		}

		// With the limit fixed at 1, any download at status 1 blocks scheduling.
		if (getRunningCount() >= this.getMaxConcurrentCount())
		{
			return;
		}

		if (downloads == null)
		{
			return;
		}

		// Only the first priority path that is both in the map and waiting is started; the rest
		// wait for a later call.
		List<String> bookPaths = DownloadPriority.getPriorityPaths();

		if (bookPaths != null)
		{
			for (String path : bookPaths)
			{
				Download d = getDownload(path);
				if (d != null)
				{
					if (d.mDownloadInfo != null
					        && d.mDownloadInfo.downloadStatus == 3)
					{
						d.start();
						return;
					}
				}
			}
		}

		// Fallback: the first waiting download in map iteration order, which a ConcurrentHashMap
		// does not tie to insertion order.
		for (String path : downloads.keySet())
		{
			Download d = getDownload(path);

			if (d == null)
			{
				continue;
			}

			if (d.mDownloadInfo != null
			        && d.mDownloadInfo.downloadStatus == 3)
			{
				d.start();
				return;
			}
		}
	}

	public synchronized boolean containsDownload(String path)
	{
		return downloads != null && downloads.get(path) != null;
	}

	public boolean isStopped(String path)
	{
		Download d = getDownload(path);
		// Assumes every mapped download has a non-null mDownloadInfo, as isWaiting and isRunning
		// also do.
		return d != null && d.mDownloadInfo.downloadStatus == 2;
	}


	public void initDownloads()
	{
		// A second call keeps the existing map and does not reset pausingAll.
		if (downloads == null)
		{
			downloads = new ConcurrentHashMap<String, Download>();
			pausingAll = false;
		}
	}

	public Download getRunningDownload()
	{
		if (downloads == null)
		{
			return null;
		}

		for (String path : downloads.keySet())
		{
			Download d = getDownload(path);

			if (d != null)
			{
				if (d.mDownloadInfo != null && (d.mDownloadInfo.downloadStatus == 1))
				{
					return d;
				}
			}
		}

		return null;
	}

	public synchronized int getDownloadCount()
	{
		return downloads == null ? 0 : downloads.size();
	}

	public int getRunningCount()
	{
		if (downloads == null)
		{
			return 0;
		}

		int count = 0;
		for (String path : downloads.keySet())
		{
			Download d = getDownload(path);

			if (d != null)
			{
				if (d.mDownloadInfo != null && (d.mDownloadInfo.downloadStatus == 1))
				{
					++count;
				}
			}
		}

		return count;
	}

	public synchronized int getCountByResourceId(int rId)
	{
		if (downloads == null)
		{
			return 0;
		}

		int count = 0;

		for (String key : downloads.keySet())
		{
			Download dl = downloads.get(key);

			if (dl != null)
			{
				// An entry is counted only if its resourceId param is an Integer equal to rId and
				// its status is running (1) or waiting (3). For example, two waiting downloads and
				// one stopped download for rId 7 give a count of 2.
				Object resourceId = dl.getParamByKey("resourceId");
				if (resourceId != null && resourceId instanceof Integer)
				{
					if (dl != null && dl.mDownloadInfo != null)
					{
						if ((dl.mDownloadInfo.downloadStatus == 1 ||
						        dl.mDownloadInfo.downloadStatus == 3) &&
						        ((int) resourceId) == rId)
						{
							++count;
						}
					}
				}
			}
		}
		return count;
	}

	public DOWNLOAD_INFO getDownloadInfo(String path)
	{
		Download d = getDownload(path);
		return d != null ? d.mDownloadInfo : null;
	}

	public void changeTaskStatus(String path)
	{
		Download dwl = getDownload(path);

		if (dwl == null)
		{
			return;
		}

		// Running or waiting tasks are paused. A stopped task is restarted, or set to waiting if
		// the concurrency limit is already reached. Any other status is left unchanged.
		switch (dwl.mDownloadInfo.downloadStatus)
		{
		case 1:
		case 3:
			dwl.pause();
			break;

		case 2:
			if (getRunningCount() >= this.getMaxConcurrentCount())
			{
				// Here set the Downloads in waiting status.
				dwl.waiting();
			}
			else
			{
				dwl.start();
			}
			break;
		}

		LOG.I("ireader2", "changeTaskStatus end");
	}

	public void cancelDownload(String path)
	{
		Download d = null;

		// The fee task is cancelled and the entry removed under the lock, but d.cancel() runs
		// after the lock is released, so other synchronized calls are not held up by it.
		synchronized (this)
		{
			FeeManager.getInstance().cancelTask(path);
			if (downloads != null)
			{
				d = downloads.get(path);
				downloads.remove(path);
			}
		}

		if (d != null)
		{
			d.cancel();
		}
	}

	public synchronized void cancelAll()
	{
		if (downloads == null)
		{
			return;
		}

		for (String path : downloads.keySet())
		{
			Download dwl = downloads.get(path);
			if (dwl != null)
			{
				dwl.cancel();
			}
		}
		downloads.clear();
	}

	public boolean isWaiting(String path)
	{
		Download d = getDownload(path);
		return d != null && d.mDownloadInfo.downloadStatus == 3;

	}

	public void startDownloadWithUrl(String key, String url)
	{
		Download d = getDownload(key);

		if (d != null)
		{
			// A null url keeps the URL the download already has. setDownloadUrl, by contrast,
			// passes null through.
			if (url != null)
			{
				d.setURL(url);
			}
			d.start();
		}
	}

	public void setDownloadUrl(String key, String url)
	{
		Download d = this.getDownload(key);

		if (d != null)
		{
			d.setURL(url);
		}
	}

	public void startDownload(String path)
	{
		
		Download d = getDownload(path);

		if (d != null)
		{
			d.start();
		}
	
	}

	public void saveDownload(String key)
	{
		Download d = getDownload(key);

		if (d != null)
		{
			d.save();
		}
	}

	public void pauseAll()
	{
		pausingAll = true;

		if (downloads != null)
		{
			for (String path : downloads.keySet())
			{
				Download d = getDownload(path);

				if (d != null)
				{
					// Downloads already at status 2 or 4 are skipped.
					if (d.mDownloadInfo != null && d.mDownloadInfo.downloadStatus != 2 && d.mDownloadInfo.downloadStatus != 4)
					{
						d.pause();
					}
				}
			}
		}

		pausingAll = false;
	}

	/**
	 * Drops the entries without cancelling them, unlike cancelAll.
	 */
	public synchronized void clearDownloads()
	{
		if (downloads != null)
		{
			downloads.clear();
		}
	}

	public void saveDownloadWithUrl(String key, String url)
	{
		Download d = getDownload(key);

		if (d != null)
		{
			// Both null and empty urls keep the existing URL.
			if (url != null && !url.equals(""))
			{
				d.setURL(url);
			}
			d.save();
		}
	}

	/**
	 * Only the map entry goes away; unlike cancelDownload, the Download is not cancelled.
	 */
	public synchronized void removeDownload(String path)
	{
		if (downloads != null)
		{
			downloads.remove(path);
		}
	}

	public void pauseDownload(String path)
	{
		Download d = getDownload(path);
		if (d != null)
		{
			d.pause();
		}
	}


	public synchronized Download getDownload(String path)
	{
		if (downloads != null)
		{
			return downloads.get(path);
		}

		return null;
	}

	public boolean isRunning(String path)
	{
		Download d = getDownload(path);
		return d != null && d.mDownloadInfo.downloadStatus == 1;
	}

	/**
	 * Fixed limit, read by startNextDownload and changeTaskStatus.
	 */
	public int getMaxConcurrentCount()
	{
		return 1;
	}

}
