/*
 * Runs a slideshow of images in a ViewFlipper that fills a given RelativeLayout. Photos are added
 * as stretched ImageViews. start schedules a Timer that fires after one second and then every
 * duration milliseconds, posting showNext with the chosen in and out animations to the UI thread.
 * start calls stop first, so only one timer drives the flipper at a time.
 */
package dcn.libs.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.Timer;
import java.util.TimerTask;

public class PhotoFlipper
{
	Context context;
	ViewFlipper viewFlipper;
	int animationIn;
	int animationOut;
	int duration;
	
	/**
	 * Null until start is called; stop leaves the cancelled instance here, and the next start
	 * replaces it.
	 */
	Timer timer = null;
	
	/**
	 * Adds the flipper to the layout at once, matching its parent in both directions. animationIn
	 * and animationOut are animation resource ids, loaded later in start.
	 */
	public PhotoFlipper(Context context_, RelativeLayout relativeLayout, int animationIn_, int animationOut_, int duration_)
	{
		context = context_;
		
		animationIn = animationIn_;
		animationOut = animationOut_;
		duration = duration_;
		
		viewFlipper = new ViewFlipper(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.addView(viewFlipper, layoutParams);
	}
	
	public void addPhoto(Drawable drawable)
	{
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(drawable);
		// FIT_XY stretches each image to the flipper's bounds without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		viewFlipper.addView(imageView);
	}
	
	public void addPhoto(Bitmap bitmap)
	{
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		viewFlipper.addView(imageView);
	}
	
	public void removePhoto(int index)
	{
		viewFlipper.removeViewAt(index);
	}
	
	public void removeAllPhoto()
	{
		viewFlipper.removeAllViews();
	}
	
	/**
	 * Animations are loaded once per start and reused for every flip. The context must be an
	 * Activity, because the timer thread casts it to call runOnUiThread, and views may be changed
	 * only on the UI thread.
	 */
	public void start()
	{
		final Animation inAnimation = AnimationUtils.loadAnimation(context, animationIn);
		final Animation outAnimation = AnimationUtils.loadAnimation(context, animationOut);
		
		stop();
		timer = new Timer();
		
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				((Activity) context).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						viewFlipper.setInAnimation(inAnimation);
						viewFlipper.setOutAnimation(outAnimation);
						viewFlipper.showNext();
					}
				});
			}
		}, 1000, duration);
	}
	
	/**
	 * purge drops cancelled tasks from the timer's queue. Calling stop twice is harmless, since
	 * cancelling an already cancelled Timer has no effect.
	 */
	public void stop()
	{
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
		}
	}
}
