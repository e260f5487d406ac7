/*
 * Renders a chat message list for either ChatActivity or CommActivity, depending on which
 * constructor built the adapter. Whichever of context and commContext is non-null supplies the
 * click listeners and the downloads, and only ChatActivity supplies the bitmap memory cache. Each
 * message uses a left layout when isComMsg is true and a right layout otherwise, and getView fills
 * the avatar, time and sender, then text, voice or picture content according to iType. Voice and
 * picture content comes from local files named after the message ID. When no file exists, the
 * view's ID is set to that message ID and the screen is asked to download it. Right-side rows also
 * show sending progress and failure markers.
 */
package com.evnevo.parent.adapter;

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

import com.evnevo.parent.CommActivity;
import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.chat.ChatActivity;
import com.evnevo.parent.model.CommuLVViewHolder;
import com.evnevo.parent.model.CommuMsg;
import com.evnevo.parent.util.ComUtil;

import dcn.libs.HttpConnection.DcnImageLoader;
import dcn.libs.Utils.DcnBitmapUtils;

import java.io.File;
import java.util.List;

public class CommuAdapter extends BaseAdapter {
    private DcnImageLoader dcnImageLoader;

    private List<CommuMsg> msgs;
    private LayoutInflater mInflater;
    /**
     * Set only by the ChatActivity constructor. Null means the adapter serves CommActivity, and
     * getView checks it to choose the listeners, the caching and the kind of tag it sets.
     */
    private ChatActivity context;
    /**
     * Set only by the CommActivity constructor.
     */
    private CommActivity commContext;
    /**
     * Avatar URL for senders other than the current child; it stays null under the CommActivity
     * constructor.
     */
    private String cPhotoUrl;

    public CommuAdapter(CommActivity cntx, List<CommuMsg> msgs) {
        this.commContext = cntx;
        // The list is held by reference, so messages the screen adds later appear after
        // notifyDataSetChanged.
        this.msgs = msgs;
        this.mInflater = LayoutInflater.from(cntx);
        dcnImageLoader = new DcnImageLoader(cntx, ComUtil.IMAGE_PATH(),
                72, 72, 80, 1);
    }

    public CommuAdapter(ChatActivity cntx, List<CommuMsg> msgs, String cPhotoUrl) {
        super();
        this.context = cntx;
        this.msgs = msgs;
        this.cPhotoUrl = cPhotoUrl;
        this.mInflater = LayoutInflater.from(context);

        dcnImageLoader = new DcnImageLoader(context, ComUtil.IMAGE_PATH(),
                72, 72, 80, 1);
    }

    public int getCount() {
        return msgs.size();
    }

    public Object getItem(int position) {
        return msgs.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Incoming messages (isComMsg) use type 0, the left layout; all others use type 1, the
        // right layout.
        if (msgs.get(position).isComMsg()) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, ListView recycles a convertView only within its own type, which is
        // why getView can cast the tag to the matching holder class.
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final CommuMsg entity = msgs.get(position);

        CommuLVViewHolder holder = null;

        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == 0) {
                // Left rows have no progress or failure views, so their holder adds no fields to
                // the base class.
                ViewHolderLeft holderLeft = new ViewHolderLeft();
                holder = holderLeft;
                convertView = mInflater.inflate(R.layout.commu_msg_left,
                        null);
                holder.tvSendTime = (TextView) convertView
                        .findViewById(R.id.tv_sendtime);
                holder.tvUserName = (TextView) convertView
                        .findViewById(R.id.tv_username);
                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_chatcontent);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.iv_userhead);

                holder.commu_picWrapper = (LinearLayout) convertView
                        .findViewById(R.id.commu_picWrapper);
                holder.commu_voiceWrapper = (LinearLayout) convertView
                        .findViewById(R.id.commu_voiceWrapper);
                holder.iv_picture = (ImageView) convertView
                        .findViewById(R.id.iv_picture);
                holder.iv_voice = (ImageView) convertView
                        .findViewById(R.id.iv_voice);

                convertView.setTag(holder);
            } else if (type == 1) {
                ViewHolderRight holderRight = new ViewHolderRight();
                holder = holderRight;
                convertView = mInflater.inflate(R.layout.commu_msg_right,
                        null);

                // Only the right layout provides progress bars and failure icons.
                holderRight.pb_pic = (ProgressBar) convertView
                        .findViewById(R.id.msg_pic_loading);
                holderRight.pb_sound = (ProgressBar) convertView
                        .findViewById(R.id.msg_sound_loading);
                holderRight.iv_pic_fail = (ImageView) convertView
                        .findViewById(R.id.msg_pic_fail);
                holderRight.iv_voice_fail = (ImageView) convertView
                        .findViewById(R.id.msg_sound_fail);

                holderRight.tvSendTime = (TextView) convertView
                        .findViewById(R.id.tv_sendtime);
                holderRight.tvUserName = (TextView) convertView
                        .findViewById(R.id.tv_username);
                holderRight.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_chatcontent);
                holderRight.icon = (ImageView) convertView
                        .findViewById(R.id.iv_userhead);

                holderRight.commu_picWrapper = (LinearLayout) convertView
                        .findViewById(R.id.commu_picWrapper);
                holderRight.commu_voiceWrapper = (LinearLayout) convertView
                        .findViewById(R.id.commu_voiceWrapper);
                holderRight.iv_picture = (ImageView) convertView
                        .findViewById(R.id.iv_picture);
                holderRight.iv_voice = (ImageView) convertView
                        .findViewById(R.id.iv_voice);
                convertView.setTag(holder);
            }
        } else {
            // The cast matches the layout because recycling keeps the two view types apart.
            if (type == 0) {
                holder = (ViewHolderLeft) convertView.getTag();
            } else {
                holder = (ViewHolderRight) convertView.getTag();
            }
        }

        String address = null;
        // Messages from a user other than Global.iChildID get the cPhotoUrl avatar; the child's
        // own messages use mediaAddr + the login logo URL.
        if (!entity.getiUserID().equals(String.valueOf(Global.iChildID))) {
            address = cPhotoUrl;
        } else {
            address = Global.mediaAddr + Global.userLoginInfo.getLogoUrl();
        }
        // The icon is reset to the placeholder first, so a recycled row never shows the previous
        // sender's avatar while the new one loads. The tag then limits the callback to the URL
        // this row still wants.
        holder.icon.setImageResource(R.drawable.d10_3);
        holder.icon.setTag(address);
        final ImageView imageView1 = holder.icon;
        Bitmap bitmap = dcnImageLoader.loadImage(address,
                new DcnImageLoader.OnImageCallback() {
                    @Override
                    public void refresh(Bitmap bm, String url) {
                        if (null != bm) {
                            if (imageView1.getTag() != null
                                    && imageView1.getTag().equals(url))
                                imageView1.setImageBitmap(bm);
                        } else if (imageView1.getTag() != null
                                && imageView1.getTag().equals(url)) {
                            imageView1.setImageResource(R.drawable.d10_3);
                        }
                    }
                });
        // No else branch is needed because the placeholder is already set.
        if (null != bitmap) {
            holder.icon.setImageBitmap(bitmap);
        }

        holder.tvSendTime.setText(entity.getdCreationDt());
        holder.tvUserName.setText(entity.getSender());

        // message type: 0 text, 1 voice, 2 picture
        switch (entity.getiType()) {
            case 0:
                holder.commu_picWrapper.setVisibility(View.GONE);
                holder.commu_voiceWrapper.setVisibility(View.GONE);
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(entity.getcMessage());
                break;
            case 1:
                holder.tvContent.setVisibility(View.GONE);
                holder.commu_picWrapper.setVisibility(View.GONE);
                holder.commu_voiceWrapper.setVisibility(View.VISIBLE);
                // The background marks the side: z20_3 for incoming messages and z20_6 for
                // outgoing ones.
                if (entity.isComMsg()) {
                    holder.iv_voice
                            .setBackgroundResource(R.drawable.z20_3);
                } else {
                    holder.iv_voice
                            .setBackgroundResource(R.drawable.z20_6);
                    // Only outgoing messages reach this point, so the holder is a ViewHolderRight.
                    // The spinner shows while isShowWait holds and the failure icon while
                    // isSendSucc is false; each is hidden otherwise, so recycled rows are reset.
                    if (entity.isShowWait()) {
                        ((ViewHolderRight) holder).pb_sound
                                .setVisibility(View.VISIBLE);
                    } else {
                        if (((ViewHolderRight) holder).pb_sound != null) {
                            ((ViewHolderRight) holder).pb_sound
                                    .setVisibility(View.GONE);
                        }
                    }

                    if (!entity.isSendSucc()) {
                        ((ViewHolderRight) holder).iv_voice_fail
                                .setVisibility(View.VISIBLE);
                    } else {
                        if (((ViewHolderRight) holder).iv_voice_fail != null) {
                            ((ViewHolderRight) holder).iv_voice_fail
                                    .setVisibility(View.GONE);
                        }
                    }
                }
                // A message without an ID yet is looked up under the name "temp". The lookup tries
                // .3gpp first and falls back to .spx; for ID 57 it checks VOICE_PATH() +
                // "57.3gpp", then "57.spx".
                String tempMessageID = "temp";
                if (entity.getiMessageID() != null) {
                    tempMessageID = entity.getiMessageID()
                            .toString();
                }
                File file = new File(ComUtil.VOICE_PATH()
                        + tempMessageID + ".3gpp");
                if (!file.exists()) {
                    file = new File(ComUtil.VOICE_PATH()
                            + tempMessageID + ".spx");
                }
                // When a file is found, the message's side and the file path are stored in keyed
                // tags on the voice view, where click handling can read them.
                if (file.exists()) {
                    holder.iv_voice.setBackgroundResource(0);
                    if (entity.isComMsg()) {
                        holder.iv_voice
                                .setBackgroundResource(R.drawable.z20_3);
                    } else {
                        holder.iv_voice
                                .setBackgroundResource(R.drawable.z20_6);
                    }
                    holder.iv_voice.setTag(R.string.sound_play_isleft,
                            entity.isComMsg());
                    holder.iv_voice.setTag(R.string.sound_play_path,
                            file.getPath());
                } else {
                    // No local file exists yet. The view's ID becomes the message ID, which must
                    // be numeric for parseInt, and the screen is asked to download the media.
                    holder.iv_voice.setTag(R.string.sound_play_isleft, null);
                    // Both tags are cleared so that a recycled view cannot play an earlier
                    // message's file.
                    holder.iv_voice.setTag(R.string.sound_play_path, null);
                    // Without an ID nothing is downloaded, and the row stays without a playable
                    // file.
                    if (entity.getiMessageID() != null) {
                        holder.iv_voice.setId(Integer.parseInt(entity
                                .getiMessageID()));
                        downloadMedia(entity);
                    }
                }
                break;
            case 2:
                holder.commu_voiceWrapper.setVisibility(View.GONE);
                holder.tvContent.setVisibility(View.GONE);
                holder.commu_picWrapper.setVisibility(View.VISIBLE);

                // Progress and failure markers apply only to outgoing pictures, as in the voice
                // case.
                if (!entity.isComMsg()) {
                    if (entity.isShowWait()) {
                        ((ViewHolderRight) holder).pb_pic
                                .setVisibility(View.VISIBLE);
                    } else {
                        if (((ViewHolderRight) holder).pb_pic != null) {
                            ((ViewHolderRight) holder).pb_pic
                                    .setVisibility(View.GONE);
                        }
                    }

                    if (!entity.isSendSucc()) {
                        ((ViewHolderRight) holder).iv_pic_fail
                                .setVisibility(View.VISIBLE);
                    } else {
                        if (((ViewHolderRight) holder).iv_pic_fail != null) {
                            ((ViewHolderRight) holder).iv_pic_fail
                                    .setVisibility(View.GONE);
                        }
                    }
                }

                // The message ID serves both as the memory-cache key and as the local file name
                // under IMAGE_PATH().
                String key = entity.getiMessageID();

                String imgPath = ComUtil.IMAGE_PATH() + key;
                // Only ChatActivity has a memory cache; under CommActivity bitmap2 is always null
                // and the code goes on to the disk path.
                Bitmap bitmap2 = context == null ? null : this.context.getBitmapFromMemCache(key);
                // On a cache hit the cached bitmap is shown and a ShowImage is attached. Its
                // showImagePath is tempUrl when that is non-empty, else IMAGE_PATH()+key. Its
                // ImagePath is mediaAddr + cFileUrl + cFileName, or showImagePath when cFileUrl is
                // null. The break skips the disk check and the decoding below.
                if (bitmap2 != null) {
                    holder.iv_picture.setImageBitmap(bitmap2);
                    ChatActivity.ShowImage showImage = new ChatActivity.ShowImage();
                    if (entity.getTempUrl() != null
                            && !"".equals(entity.getTempUrl())) {
                        showImage.showImagePath = entity.getTempUrl();
                    } else
                        showImage.showImagePath = ComUtil.IMAGE_PATH()
                                + key;

                    if (entity.getcFileUrl() == null) {
                        showImage.ImagePath = showImage.showImagePath;
                    } else
                        showImage.ImagePath = Global.mediaAddr
                                + entity.getcFileUrl()
                                + entity.getcFileName();

                    holder.iv_picture.setTag(showImage);
                    break;
                }

                // Storing the found path on the message lets later binds go straight to decoding,
                // even when tempUrl started empty.
                File f = new File(imgPath);
                if (f.exists()) {
                    entity.setTempUrl(imgPath);
                }

                if (entity.getTempUrl() != null
                        && !"".equals(entity.getTempUrl())) {
                    holder.iv_picture.setBackgroundResource(0);
                    // Decodes a small thumbnail from tempUrl. If decoding fails, the image_missing
                    // resource is shown and not cached, so the next bind tries the file again.
                    Bitmap compressImage = DcnBitmapUtils.getCompressImage(
                            entity.getTempUrl(), 72, 72, 90);
                    if (compressImage == null) {
                        compressImage = BitmapFactory.decodeResource(
                                mInflater.getContext().getResources(),
                                R.drawable.image_missing);
                    } else if (context != null) {
                        this.context.addBitmapToMemoryCache(key, compressImage);
                    }
                    holder.iv_picture.setImageBitmap(compressImage);
                    ChatActivity.ShowImage showImage = new ChatActivity.ShowImage();
                    showImage.showImagePath = entity.getTempUrl();
                    if (entity.getcFileUrl() == null) {
                        showImage.ImagePath = entity.getTempUrl();
                    } else
                        showImage.ImagePath = Global.mediaAddr
                                + entity.getcFileUrl()
                                + entity.getcFileName();
                    // CommActivity's listener reads the local path itself
                    holder.iv_picture.setTag(context != null ? showImage : showImage.showImagePath);
                } else {
                    // With no local image, the old picture and tag are cleared, the view's ID is
                    // set to the message ID and a download is requested. The ID is parsed as a
                    // number, so it must be numeric and non-null here.
                    holder.iv_picture.setImageDrawable(null);
                    holder.iv_picture.setTag(null);
                    holder.iv_picture.setId(Integer.parseInt(entity
                            .getiMessageID()));
                    downloadMedia(entity);
                }
                break;
        }

        // Both click listeners come from the screen and are attached on every bind, whatever the
        // message type.
        holder.iv_picture.setOnClickListener(context != null ? this.context.ivClickListener : commContext.ivClickListener);
        holder.iv_voice.setOnClickListener(context != null ? this.context.voiceClickListener : commContext.voiceClickListener);

        return convertView;
    }

    /**
     * Routes the request to whichever screen built this adapter.
     */
    private void downloadMedia(CommuMsg entity) {
        if (context != null) {
            context.downloadMedia(entity);
        } else {
            commContext.downloadMedia(entity);
        }
    }

    static class ViewHolderLeft extends CommuLVViewHolder {
    }

    /**
     * Adds the views that only the right layout has; getView touches them only for outgoing
     * messages.
     */
    static class ViewHolderRight extends CommuLVViewHolder {
        public ProgressBar pb_pic;
        public ProgressBar pb_sound;
        public ImageView iv_pic_fail;
        public ImageView iv_voice_fail;
    }
}
