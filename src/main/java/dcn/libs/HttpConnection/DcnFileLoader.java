/*
 * Downloads files in the background and returns their local paths. loadFile first asks
 * DcnFileManager's cache. On a miss it records the URL in urlList so that repeat requests are
 * dropped while one is in flight. It then submits a pool task that reuses an MD5-named file under
 * cachePath or writes a fresh copy. The task posts the path to the callback on the Handler's
 * thread and clears the URL. The core pool size is restored before work is submitted and set to
 * zero when the work runs out.
 */
package dcn.libs.HttpConnection;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import dcn.libs.Utils.DcnFileManager;
import dcn.libs.Utils.MD5Util;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DcnFileLoader {

	/**
	 * Handed to DcnFileManager at construction; this class never reads it directly.
	 */
	private Map<String,SoftReference<String>> fileCachePath=new HashMap<String,SoftReference<String>>();
	private Context ctx;
	private DcnFileManager manager;
	
	/**
	 * Limits the core size restored before submitting work. The pool is built with 3 threads when
	 * the fields initialize, before any constructor body runs, so Math.min against the pool's
	 * maximum caps this value at 3.
	 */
	private  int maxThreadPool=3;
	private  String cachePath;
	/**
	 * URLs with a download in flight, matched case-insensitively and guarded by synchronizing on
	 * the list itself.
	 */
	private ArrayList<String> urlList=new ArrayList<String>();
	/**
	 * Used only for its tag, which holds the seconds field of the construction time and shows up
	 * in the log output.
	 */
	private View view=null;
	
	/**
	 * Bound to the Looper of the thread that builds the loader, so every callback runs on that
	 * thread.
	 */
	private Handler handler=new Handler();
	private ExecutorService threadPool = Executors.newFixedThreadPool(maxThreadPool); 
	

	public DcnFileLoader(Context mContext,String path) 
	{
		ctx=mContext;
		cachePath=path;
		this.manager=new DcnFileManager(fileCachePath,mContext,cachePath);
		view=new View(ctx);
		view.setTag(new Date().getSeconds());
	}
	public DcnFileLoader(Context mContext,String path,int maxThread) 
	{
		ctx=mContext;
		maxThreadPool=maxThread;
		cachePath=path;
		this.manager=new DcnFileManager(fileCachePath,mContext,cachePath);
		view=new View(ctx);
		view.setTag(new Date().getSeconds());
	}
	public interface OnFileDoneCallback
	{
		public void refresh(String path,String url);
	}
	
	/**
	 * Returns the cached path at once when there is one. Otherwise it returns null and delivers
	 * the path later through callback. It also returns null when the URL is already pending, and
	 * then this callback is dropped.
	 */
	public String loadFile(final String url,final OnFileDoneCallback callback)
	{
	     String strpath=null;
	    try
	    {
		strpath=manager.getFileFromCache(url);
		Log.i("loadfile", "tag="+view.getTag()+"\n"+" urlList.size="+urlList.size()+"\n"+" TastCount="+String.valueOf((((ThreadPoolExecutor)threadPool).getTaskCount()-((ThreadPoolExecutor)threadPool).getCompletedTaskCount())) );
		if(strpath==null)
		{
			// The check and the add share one lock, so two threads cannot both queue the same URL.
			synchronized(urlList)
			{
			    for(String item:urlList)
				{
					if(url.equalsIgnoreCase(item))
					{
						Log.i("loadfile", "Same remove url="+item+"\n");
						return null;
					}
				}
				
				Log.i("loadfile", "Add Task:url="+url+"\n");
				urlList.add(url);
			}
				// Counted before this task is submitted. If work is still pending while an idle
				// step has set the core size to 0, the core size goes back to maxThreadPool,
				// capped at the pool's maximum.
				if((((ThreadPoolExecutor)threadPool).getTaskCount()-((ThreadPoolExecutor)threadPool).getCompletedTaskCount())>=1
						&&((ThreadPoolExecutor)threadPool).getCorePoolSize()==0)
				{
					((ThreadPoolExecutor)threadPool).setCorePoolSize(Math.min(maxThreadPool,((ThreadPoolExecutor)threadPool).getMaximumPoolSize()));
				}
				threadPool.submit(new Runnable() 
				{ 
					                public void run() 
									{ 
										try
										{
											// The file name is the URL's MD5 appended straight to
											// cachePath, so cachePath must end with a separator
											// for the file to sit inside that directory.
											String filename=MD5Util.createMD5(url);
											File file=new File(cachePath+filename);
											// An existing file is reused without downloading;
											// otherwise DcnFileManager writes the file and returns
											// its path.
											final String md5Path=file.exists()?file.getAbsolutePath():manager.writeFile2SDCard(url);
											
											handler.post(new Runnable()
											{
												public void run() 
												{
													callback.refresh(md5Path, url);
												}
											});
											// Every case-insensitive match is removed after the
											// callback is posted, which makes the URL loadable
											// again.
											synchronized(urlList)
											{
											Iterator<String> iterator=urlList.iterator();
											while(iterator.hasNext())
											{
												if(url.equalsIgnoreCase(iterator.next()))
												{
													iterator.remove();
												}
											}
											}
											// The running task is not yet counted as completed, so
											// 1 means it is the last one. For example, 5 submitted
											// and 4 completed gives 1, and the core size drops to
											// 0.
											long pendingTasks=(((ThreadPoolExecutor)threadPool).getTaskCount()-((ThreadPoolExecutor)threadPool).getCompletedTaskCount());
											Log.i("loadfile", "getTaskCount="+pendingTasks);
											// no more pending work: let the pool threads go idle
						                    if(pendingTasks<=1)
						                    {
							                    ((ThreadPoolExecutor)threadPool).setCorePoolSize(0);
						                    }
										}
										catch(Exception e)
										{
											// No callback is posted; the URL leaves urlList so a
											// later call can load it again.
											synchronized(urlList)
											{
												urlList.remove(url);
											}
											e.printStackTrace();
										}
					                }
				
				}
				
				); 
		}
	    }
	    catch(Exception e)
	    {
	    	// Exceptions from the cache lookup or the submission are only printed, and strpath is
	    	// returned as it stood.
	    	e.printStackTrace();
	    }
		return strpath;
		
	}
	
}
