/*
 * Loads bitmaps asynchronously, scaled to maxWidth by maxHeight at a compression quality, and
 * reports each one through a callback on the Handler's thread. loadImage checks DcnBitmapManager's
 * cache first. On a miss the URL goes into urlList, so duplicates are dropped while one is in
 * flight. A pool task then decodes the MD5-named file under cachePath or fetches the image from
 * the URL. After posting the result, the task clears the URL and, if it is the last pending task,
 * drops the core pool size to zero; loadImage restores it before submitting more.
 */
package dcn.libs.HttpConnection;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import dcn.libs.Utils.DcnBitmapManager;
import dcn.libs.Utils.DcnBitmapUtils;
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

public class DcnImageLoader {

	/**
	 * Bitmap cache shared with DcnBitmapManager; this class only passes it along.
	 */
	private Map<String,SoftReference<Bitmap>> imgCache=new HashMap<String,SoftReference<Bitmap>>();
	private Context ctx;
	private DcnBitmapManager manager;
	
	/**
	 * The defaults of 300 by 300 at quality 75 hold unless one of the longer constructors replaces
	 * them.
	 */
	private  int maxWidth=300;
	private  int maxHeight=300;
	private int compress=75;
	/**
	 * Limits the core size restored before submitting work. The pool is built with 3 threads when
	 * the fields initialize, before any constructor runs, so Math.min against the pool's maximum
	 * caps this value at 3.
	 */
	private int maxThreadPool=3;
	private String cachePath;
	/**
	 * URLs with a load in flight, matched case-insensitively and guarded by synchronizing on the
	 * list itself.
	 */
	private ArrayList<String> urlList=new ArrayList<String>();
	/**
	 * Used only for its tag, which holds the seconds field of the construction time and is logged.
	 */
	private View view=null;
	
	/**
	 * Bound to the Looper of the constructing thread, so every callback runs on that thread.
	 */
	private Handler handler=new Handler();
	private ExecutorService threadPool = Executors.newFixedThreadPool(maxThreadPool); 
	

	public DcnImageLoader(Context mContext,String path) 
	{
		ctx=mContext;
		cachePath=path;
		this.manager=new DcnBitmapManager(imgCache,mContext,cachePath);
		view=new View(ctx);
		view.setTag(new Date().getSeconds());
	}
	public DcnImageLoader(Context cot,String path,int width,int height,int compressPercent)
	{
		ctx=cot;
		cachePath=path;
		maxWidth=width;
		maxHeight=height;
		compress=compressPercent;
		this.manager=new DcnBitmapManager(imgCache,ctx,cachePath);
		view=new View(ctx);
		view.setTag(new Date().getSeconds());
	}
	
	public DcnImageLoader(Context cot,String path,int width,int height,int compressPercent,int maxThread)
	{
		ctx=cot;
		maxThreadPool=maxThread;
		cachePath=path;
		maxWidth=width;
		maxHeight=height;
		compress=compressPercent;
		this.manager=new DcnBitmapManager(imgCache,ctx,cachePath);
		view=new View(ctx);
		view.setTag(new Date().getSeconds());
	}
	
	public interface OnImageCallback
	{
		public void refresh(Bitmap bitmap,String url);
	}
	
	public interface OnImageViewCallback
	{
		public void refresh(Bitmap bitmap,View view,String url);
		
	}
	
	/**
	 * Returns a cached bitmap at once when there is one. Otherwise it returns null and delivers
	 * the image later through callback. It also returns null for a URL that is already pending,
	 * and then this callback is dropped.
	 */
	public Bitmap loadImage(final String url,final OnImageCallback callback)
	{
	    Bitmap bitmap=null;
	    try
	    {
		bitmap=manager.getImgFromCache(url,maxWidth,maxHeight,compress);
		Log.i("loadimage", "tag="+view.getTag()+"\n"+" urlList.size="+urlList.size()+"\n"+" TastCount="+String.valueOf((((ThreadPoolExecutor)threadPool).getTaskCount()-((ThreadPoolExecutor)threadPool).getCompletedTaskCount())) );
		if(bitmap==null)
		{
			    // The duplicate check and the add happen under one lock, so the same URL is never
			    // queued twice at once.
			    synchronized(urlList)
			    {
			    for(String item:urlList)
				{
					if(url.equalsIgnoreCase(item))
					{
						Log.i("loadimage", "Same remove url="+item+"\n");
						return null;
					}
				}
				
				Log.i("loadimage", "Add Task:url="+url+"\n");
				urlList.add(url);
			    }
				// Measured before this submission. If work is pending while the core size sits at
				// 0, the core size is raised back to maxThreadPool, capped at the pool's maximum.
				if((((ThreadPoolExecutor)threadPool).getTaskCount()-((ThreadPoolExecutor)threadPool).getCompletedTaskCount())>=1
						&&((ThreadPoolExecutor)threadPool).getCorePoolSize()==0)
				{
					((ThreadPoolExecutor)threadPool).setCorePoolSize(Math.min(maxThreadPool,((ThreadPoolExecutor)threadPool).getMaximumPoolSize()));
				}
				threadPool.submit(new Runnable() 
				{ 
					                public void run() 
									{ 
										// The cache file is the URL's MD5 appended directly to
										// cachePath, so cachePath needs a trailing separator.
										String filename=MD5Util.createMD5(url);
										File file=new File(cachePath+filename);
										Bitmap bitmap=null;
										if(file.exists())
										{
											// A cached file is decoded at quality 90 rather than
											// compress. If decoding yields null, the image is
											// fetched from the URL instead.
											bitmap=DcnBitmapUtils.getCompressImage(cachePath+filename, maxWidth, maxHeight, 90);
											if(bitmap==null) bitmap=manager.getBitMapFromUrl(url,maxWidth,maxHeight,compress);
										}
										else
										  bitmap=manager.getBitMapFromUrl(url,maxWidth,maxHeight,compress);
										
										final Bitmap bitmapFromUrl=bitmap;
										// The bitmap is passed to the callback without any null
										// check.
										handler.post(new Runnable()
										{
											public void run() 
											{
												callback.refresh(bitmapFromUrl, url);
											}
										});
										// All case-insensitive matches are removed after posting,
										// so the same URL can be requested again.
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
										// The running task is not yet counted as completed, so 1
										// means it is the last one. For example, 7 submitted and 6
										// completed gives 1, and the core size drops to 0.
										long pendingTasks=(((ThreadPoolExecutor)threadPool).getTaskCount()-((ThreadPoolExecutor)threadPool).getCompletedTaskCount());
										Log.i("loadimage", "getTaskCount="+pendingTasks);
										// no more pending work: let the pool threads go idle
					                    if(pendingTasks<=1)
					                    {
						                    ((ThreadPoolExecutor)threadPool).setCorePoolSize(0);
					                    }
					                }
				
				}
				
				); 
		}
	    }
	    catch(Exception e)
	    {
	    	// Exceptions from the cache lookup or the submission are only printed, and the bitmap
	    	// is returned as it stood.
	    	e.printStackTrace();
	    }
		return bitmap;
		
	}
	
	/**
	 * Exposes the executor so callers can read its task counts or shut it down.
	 */
	public ThreadPoolExecutor getThreadPool()
	{
		 return (ThreadPoolExecutor)threadPool;
	}
	
}
