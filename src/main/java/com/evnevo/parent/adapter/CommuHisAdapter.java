/*
 * Binds a chat history of CommuMsg entries to two row layouts: entries whose isComMsg is true use
 * the left layout (type 0), and all others use the right layout (type 1), whose holder adds
 * progress bars and failure icons. Each bind shows a placeholder avatar, then loads the real one
 * through DcnImageLoader and applies it only if the row still expects that URL. The message body
 * is then shown as text, voice or picture according to iType. Voice and picture files are looked
 * up on disk; when they are missing, the view's id is set to the message id and the activity's
 * downloadMedia is called. Pictures also go through the activity's memory cache, keyed by message
 * id.
 */
package com.evnevo.parent.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnevo.parent.CommHisActivity;
import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.model.CommuLVViewHolder;
import com.evnevo.parent.model.CommuMsg;
import com.evnevo.parent.util.ComUtil;

import dcn.libs.HttpConnection.DcnImageLoader;
import dcn.libs.Utils.DcnBitmapUtils;

import java.io.File;
import java.util.List;

public class CommuHisAdapter extends BaseAdapter {

	/**
	 * Only the right (sent) layout has these progress and failure views, so they are set only when
	 * a type 1 row is inflated.
	 */
	static class ViewHolderRight extends CommuLVViewHolder {
		public ProgressBar pb_pic;
		public ProgressBar pb_sound;
		public ImageView iv_pic_fail;
		public ImageView iv_voice_fail;
	}

	static class ViewHolderLeft extends CommuLVViewHolder {
	}

	/**
	 * Held by reference; getCount and getView read it on every call, so entries changed elsewhere
	 * show on the next bind.
	 */
	private List<CommuMsg> msgs;

	/**
	 * 上下文
	 */
	private CommHisActivity context;

	/**
	 * 老师头像
	 */
	private String cPhotoUrl;

	/**
	 * 如果TargetView和img的communiTagString不一致，等待image的回调直接丢弃
	 */
	private DcnImageLoader dcnImageLoader;

	private LayoutInflater mInflater;

	public CommuHisAdapter(CommHisActivity context, List<CommuMsg> objectsVo,
			String cPhotoUrl) {
		this.context = context;
		msgs = objectsVo;
		this.mInflater = LayoutInflater.from(context);
		this.cPhotoUrl = cPhotoUrl;
		dcnImageLoader = new DcnImageLoader(context, ComUtil.IMAGE_PATH(), 72,
				72, 80, 1);
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 得到Item的类型，是左侧Item还是右侧Item
	 * */
	public int getItemViewType(int position) {
		// Type 0 marks messages with isComMsg true. This must stay within the 0..1 range declared
		// by getViewTypeCount.
		CommuMsg entity = msgs.get(position);
		if (entity.isComMsg()) {
			return 0;
		} else {
			return 1;
		}
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommuMsg entity = msgs.get(position);
		CommuLVViewHolder viewHolder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == 0) {
				viewHolder = new ViewHolderLeft();
				convertView = mInflater.inflate(R.layout.commu_msg_left, null);
				viewHolder.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				viewHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.tv_username);
				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				viewHolder.commu_picWrapper = (LinearLayout) convertView
						.findViewById(R.id.commu_picWrapper);
				viewHolder.commu_voiceWrapper = (LinearLayout) convertView
						.findViewById(R.id.commu_voiceWrapper);
				viewHolder.iv_picture = (ImageView) convertView
						.findViewById(R.id.iv_picture);
				viewHolder.iv_voice = (ImageView) convertView
						.findViewById(R.id.iv_voice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = new ViewHolderRight();
				convertView = mInflater.inflate(R.layout.commu_msg_right, null);
				((ViewHolderRight) viewHolder).pb_pic = (ProgressBar) convertView
						.findViewById(R.id.msg_pic_loading);
				((ViewHolderRight) viewHolder).pb_sound = (ProgressBar) convertView
						.findViewById(R.id.msg_sound_loading);
				((ViewHolderRight) viewHolder).iv_pic_fail = (ImageView) convertView
						.findViewById(R.id.msg_pic_fail);
				((ViewHolderRight) viewHolder).iv_voice_fail = (ImageView) convertView
						.findViewById(R.id.msg_sound_fail);
				viewHolder.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				viewHolder.tvUserName = (TextView) convertView
						.findViewById(R.id.tv_username);
				viewHolder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				viewHolder.commu_picWrapper = (LinearLayout) convertView
						.findViewById(R.id.commu_picWrapper);
				viewHolder.commu_voiceWrapper = (LinearLayout) convertView
						.findViewById(R.id.commu_voiceWrapper);
				viewHolder.iv_picture = (ImageView) convertView
						.findViewById(R.id.iv_picture);
				viewHolder.iv_voice = (ImageView) convertView
						.findViewById(R.id.iv_voice);
				convertView.setTag(viewHolder);
			}
		} else {
			// The list only offers a recycled view of the same type, which is why the tag can be
			// cast to the holder class matching the type.
			if (type == 0) {
				viewHolder = (ViewHolderLeft) convertView.getTag();
			} else {
				viewHolder = (ViewHolderRight) convertView.getTag();
			}
		}

		String cUserPhoto = null;

		// The id is compared as text: if Global.iChildID is 15, only a message with user id "15"
		// uses the logged-in user's logo (mediaAddr plus logo URL). Every other sender gets
		// cPhotoUrl.
		if (!entity.getiUserID().equals(String.valueOf(Global.iChildID))) {
			cUserPhoto = cPhotoUrl;
		} else {
			cUserPhoto = Global.mediaAddr + Global.userLoginInfo.getLogoUrl();
		}

		// The placeholder is set first, and the URL goes into the view's tag. The callback checks
		// that tag, so a row already rebound to a different URL ignores a late result.
		viewHolder.icon.setImageResource(R.drawable.d10_3);
		viewHolder.icon.setTag(cUserPhoto);
		final ImageView iconView = viewHolder.icon;
		Bitmap iconBit = dcnImageLoader.loadImage(cUserPhoto,
				new DcnImageLoader.OnImageCallback() {

					@Override
					public void refresh(Bitmap bitmap, String imgUrl) {
						// 头像下载失败
						if (bitmap == null) {
							if (iconView.getTag() != null
									&& iconView.getTag().equals(imgUrl)) {
								iconView.setImageResource(R.drawable.d10_3);
							}
						} else {
							if (iconView.getTag() != null
									&& iconView.getTag().equals(imgUrl)) {
								iconView.setImageBitmap(bitmap);
							}
						}
					}
				});
		// A bitmap returned right away is shown at once; otherwise the placeholder stays until the
		// callback runs.
		if (iconBit != null) {
			viewHolder.icon.setImageBitmap(iconBit);
		}

		viewHolder.tvSendTime.setText(entity.getdCreationDt());
		viewHolder.tvUserName.setText(entity.getSender());

		// 0 is text, 1 is voice and 2 is picture. Any other value matches no case, so the wrappers
		// keep whatever visibility the recycled row had.
		switch (entity.getiType()) {
		// 文本消息
		case 0:
			viewHolder.commu_picWrapper.setVisibility(View.GONE);
			viewHolder.commu_voiceWrapper.setVisibility(View.GONE);
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.tvContent.setText(entity.getcMessage());
			break;
		// 语音消息
		case 1:
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.commu_picWrapper.setVisibility(View.GONE);
			viewHolder.commu_voiceWrapper.setVisibility(View.VISIBLE);
			// Left rows only get their voice drawable. Right rows also switch the sending spinner
			// and the failure icon from isShowWait and isSendSucc.
			if (entity.isComMsg()) {
				viewHolder.iv_voice.setBackgroundResource(R.drawable.z20_3);
			} else {
				viewHolder.iv_voice.setBackgroundResource(R.drawable.z20_6);
				if (entity.isShowWait()) {
					((ViewHolderRight) viewHolder).pb_sound
							.setVisibility(View.VISIBLE);
				} else if (((ViewHolderRight) viewHolder).pb_sound != null) {
					((ViewHolderRight) viewHolder).pb_sound
							.setVisibility(View.GONE);
				}
				// 语音发送失败
				if (!entity.isSendSucc()) {
					((ViewHolderRight) viewHolder).iv_voice_fail
							.setVisibility(View.VISIBLE);
				} else if (((ViewHolderRight) viewHolder).iv_voice_fail != null) {
					((ViewHolderRight) viewHolder).iv_voice_fail
							.setVisibility(View.GONE);
				}
			}
			// Looks for ID.3gpp, then ID.spx; a message without an id uses the name temp.
			String mediaName = entity.getiMessageID() != null ? entity
					.getiMessageID().toString() : "temp";
			File voiceFile = new File(ComUtil.VOICE_PATH() + mediaName + ".3gpp");
			if (!voiceFile.exists()) {
				voiceFile = new File(ComUtil.VOICE_PATH() + mediaName + ".spx");
			}
			// 音频已下载
			if (voiceFile.exists()) {
				// The background is cleared and then set again to the side's drawable: z20_3 on
				// the left, z20_6 on the right.
				viewHolder.iv_voice.setBackgroundResource(0);
				if (entity.isComMsg()) {
					viewHolder.iv_voice
							.setBackgroundResource(R.drawable.z20_3);
				} else {
					viewHolder.iv_voice
							.setBackgroundResource(R.drawable.z20_6);
				}
				// The side flag and the file path are stored on the view under string resource
				// keys; they are cleared to null whenever no file is found.
				viewHolder.iv_voice.setTag(R.string.sound_play_isleft,
						entity.isComMsg());
				viewHolder.iv_voice.setTag(R.string.sound_play_path,
						voiceFile.getPath());
				// 音频未下载
			} else {
				// Until the file exists, a message with an id gives the view that numeric id and
				// the download is requested again on every bind.
				viewHolder.iv_voice.setTag(R.string.sound_play_isleft, null);
				viewHolder.iv_voice.setTag(R.string.sound_play_path, null);
				if (entity.getiMessageID() != null) {
					// Integer.parseInt throws NumberFormatException unless the message id is a
					// decimal integer string.
					viewHolder.iv_voice.setId(Integer.parseInt(entity
							.getiMessageID()));
					context.downloadMedia(entity);
				}
			}

			break;
		// 图片消息
		case 2:
			viewHolder.commu_voiceWrapper.setVisibility(View.GONE);
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.commu_picWrapper.setVisibility(View.VISIBLE);
			if (!entity.isComMsg()) {
				if (entity.isShowWait()) {
					((ViewHolderRight) viewHolder).pb_pic
							.setVisibility(View.VISIBLE);
				} else if (((ViewHolderRight) viewHolder).pb_pic != null) {
					((ViewHolderRight) viewHolder).pb_pic
							.setVisibility(View.GONE);
				}
				// 图片发送失败
				if (!entity.isSendSucc()) {
					((ViewHolderRight) viewHolder).iv_pic_fail
							.setVisibility(View.VISIBLE);
				} else if (((ViewHolderRight) viewHolder).iv_pic_fail != null) {
					((ViewHolderRight) viewHolder).iv_pic_fail
							.setVisibility(View.GONE);
				}
			}
			// The same message id serves as the file name under IMAGE_PATH() and as the memory
			// cache key.
			mediaName = entity.getiMessageID();
			final String picPath = ComUtil.IMAGE_PATH() + mediaName;
			// On a cache hit, the thumbnail and ShowImage are set without touching disk, and the
			// break skips the file and download steps below.
			Bitmap bitmap = context.getBitmapFromMemCache(mediaName);
			// 如果缓存中存在图片
			if (bitmap != null) {
				viewHolder.iv_picture.setImageBitmap(bitmap);
				CommHisActivity.ShowImage showImage = new CommHisActivity.ShowImage();
				// The path shown is tempUrl when it is non-empty, else the local file under
				// IMAGE_PATH(). The full image path is mediaAddr + cFileUrl + cFileName when
				// cFileUrl is set, else the same as the path shown.
				if (entity.getTempUrl() == null || "".equals(entity.getTempUrl())) {
					showImage.showImagePath = ComUtil.IMAGE_PATH()
							+ mediaName;
				} else {
					showImage.showImagePath = entity.getTempUrl();
				}

				if (entity.getcFileUrl() == null) {
					showImage.ImagePath = showImage.showImagePath;
				} else {
					showImage.ImagePath = Global.mediaAddr
							+ entity.getcFileUrl()
							+ entity.getcFileName();
				}
				viewHolder.iv_picture.setTag(showImage);
				break;
			}
			// 图片已下载
			if (new File(picPath).exists()) {
				entity.setTempUrl(picPath);
			}
			// 无临时路径时下载图片
			if (entity.getTempUrl() == null || "".equals(entity.getTempUrl())) {
				viewHolder.iv_picture.setImageDrawable(null);
				viewHolder.iv_picture.setTag(null);
				viewHolder.iv_picture.setId(Integer.parseInt(entity
						.getiMessageID()));
				context.downloadMedia(entity);
			} else {
				// 设置背景消失
				viewHolder.iv_picture.setBackgroundResource(0);
				// 压缩图片
				bitmap = DcnBitmapUtils.getCompressImage(entity.getTempUrl(),
						72, 72, 90);
				// 图片为null
				if (bitmap == null) {
					Resources res = context.getResources();
					bitmap = BitmapFactory.decodeResource(res,
							R.drawable.image_missing);
				}
				// 压缩后的图片加入缓存
				else {
					// Once cached, later binds of this message take the cache branch above.
					context.addBitmapToMemoryCache(mediaName, bitmap);
				}
				viewHolder.iv_picture.setImageBitmap(bitmap);
				CommHisActivity.ShowImage showImage = new CommHisActivity.ShowImage();
				showImage.showImagePath = entity.getTempUrl();
				if (entity.getcFileUrl() == null) {
					showImage.ImagePath = entity.getTempUrl();
				} else {
					showImage.ImagePath = Global.mediaAddr
							+ entity.getcFileUrl()
							+ entity.getcFileName();
				}
				viewHolder.iv_picture.setTag(showImage);
			}
			break;
		}

		// Both listeners are attached on every bind, including text rows where the picture and
		// voice views are hidden.
		viewHolder.iv_picture.setOnClickListener(context.ivClickListener);
		viewHolder.iv_voice.setOnClickListener(context.voiceClickListener);
		return convertView;
	}

}
