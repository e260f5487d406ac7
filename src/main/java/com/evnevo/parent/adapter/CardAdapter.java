/*
 * Backs a list of pickup cards on PickupActivity: setData supplies the cards, and getView binds
 * each card into a recycled row showing its code, a one-based number, the parent's name, a status
 * label and the parent's photo. The photo is fetched through one DcnImageLoader that all rows
 * share, and each view's tag matches a late result to the row that still shows that URL. Cards
 * with status 2 get a button that opens a dialog, which hands the card back to PickupActivity
 * through setPickupParent or lostCard; every other status hides both the button and the parent
 * row.
 */
package com.evnevo.parent.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnevo.parent.Global;
import com.evnevo.parent.PickupActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.model.JSCardResult;
import com.evnevo.parent.util.ShareMediaUtil;

import dcn.libs.HttpConnection.DcnImageLoader;

import java.util.List;

public class CardAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Supplied by setData and held by reference. getCount reads its size without a check, so
     * setData must run before the adapter is attached to a list.
     */
    private List<JSCardResult.CardList> cardList;
    DcnImageLoader dcnImageLoader;
    /**
     * Dialog entries in index order. The index the dialog reports picks setPickupParent for 0 and
     * lostCard for 1, so reordering this array changes which action each entry runs.
     */
    private String[] dialogItems = new String[] { "更改接送人", "报失" };
    /**
     * Typed as PickupActivity, not a plain Context, because the dialog callbacks call its
     * setPickupParent and lostCard.
     */
    PickupActivity mContext;

    public CardAdapter(PickupActivity context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One loader per adapter, caching into ShareMediaUtil.IMAGE_PATH_M(); every row's photo
        // request goes through it.
        dcnImageLoader = new DcnImageLoader(context,
                ShareMediaUtil.IMAGE_PATH_M(), 150, 150, 80,
                1);
        this.mContext = context;
    }

    public int getCount() {
        return cardList.size();
    }

    /**
     * Returns the position boxed as an Integer, not the card; a caller that needs the card must
     * index the list passed to setData.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only swaps the reference; the caller must then call notifyDataSetChanged before the list
     * redraws with the new cards.
     */
    public void setData(List<JSCardResult.CardList> list) {
        this.cardList = list;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated once and its child views are cached in a ViewHolder tag, so a recycled
        // convertView skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.pickup_card_item, null);
            holder.imageViewPhoto = (ImageView) convertView
                    .findViewById(R.id.imageViewPhoto);
            holder.textViewCard = (TextView) convertView
                    .findViewById(R.id.textViewCard);
            holder.textViewIsBind = (TextView) convertView
                    .findViewById(R.id.textViewIsBind);
            holder.textViewName = (TextView) convertView
                    .findViewById(R.id.textViewName);
            holder.buttonSetPickup = (Button) convertView
                    .findViewById(R.id.buttonBind);
            holder.textViewCardNo = (TextView) convertView
                    .findViewById(R.id.textViewCardNo);
            holder.linearLayoutParent = (LinearLayout) convertView
                    .findViewById(R.id.linearLayoutParent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With no data the row is returned without being bound.
        if (cardList != null) {
            final JSCardResult.CardList card = cardList.get(position);
            holder.textViewCard.setText(cardList.get(position)
                    .getcCardCode());
            holder.textViewName.setText(cardList.get(position)
                    .getcParentName());
            // Numbering is one-based: position 0 shows the prefix followed by 1, and position 2
            // shows it followed by 3.
            holder.textViewCardNo.setText("卡" + (position + 1));
            // Status 2 is the only status that shows the action button. Within it, an empty parent
            // name hides the parent row and selects the unbound label, and any other name shows
            // the row with the bound label. Visibility is set in every branch because a recycled
            // row may still carry another card's state.
            if (card.getiStatus() == 2) {
                if (card.getcParentName().equals("")) {
                    holder.linearLayoutParent.setVisibility(View.GONE);
                    holder.textViewIsBind.setText("未绑定");
                } else {
                    holder.linearLayoutParent.setVisibility(View.VISIBLE);
                    holder.textViewIsBind.setText("已绑定");
                }
                holder.buttonSetPickup.setVisibility(View.VISIBLE);
            } else {
                holder.buttonSetPickup.setVisibility(View.GONE);
                holder.linearLayoutParent.setVisibility(View.GONE);
                holder.textViewIsBind.setText("已报失");
            }
            if (null != holder.imageViewPhoto) {
                String fileSpec = null;
                // Builds mediaAddr + photo URL + "150/" + file name; with photo URL "p/" and file
                // "a.jpg" the result ends in "p/150/a.jpg".
                fileSpec = Global.mediaAddr
                        + cardList.get(position).getcParentPhotoUrl() + "150"
                        + "/"
                        + cardList.get(position).getcParentPhotoFileName();
                // The tag records which URL this view now wants. The callback draws only if the
                // tag still equals the URL it loaded, so a row recycled for another card is not
                // overwritten by a late result.
                holder.imageViewPhoto.setTag(fileSpec);

                final ImageView imageView = holder.imageViewPhoto;
                Bitmap bitmap = dcnImageLoader.loadImage(fileSpec,
                        new DcnImageLoader.OnImageCallback() {
                            @Override
                            public void refresh(Bitmap bm, String url) {
                                if (null != bm) {
                                    if (imageView.getTag() != null
                                            && imageView.getTag().equals(url))
                                        imageView.setImageBitmap(bm);
                                } else if (imageView.getTag() != null
                                        && imageView.getTag().equals(url)) {
                                    imageView
                                            .setImageResource(R.drawable.d19_2);
                                }
                            }
                        });
                // A bitmap returned at once is shown directly; a null return shows the d19_2
                // placeholder until the callback draws.
                if (null != bitmap) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.d19_2);
                }

                holder.imageViewPhoto
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
            }
            // A new listener is attached on every bind, so the final card it captures always
            // matches the card this row now shows.
            holder.buttonSetPickup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mContext);
                    builder.setItems(dialogItems,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The 'which' argument contains the
                                    // index position
                                    // of the selected item
                                    switch (which) {
                                        case 0:
                                            mContext.setPickupParent(card);
                                            break;
                                        case 1:
                                            mContext.lostCard(
                                                    card.getiCardID(),
                                                    card.getcCardCode());
                                            break;
                                    }
                                }
                            });
                    builder.create().show();
                }
            });

        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageViewPhoto;
        ImageView imageViewCard;
        TextView textViewIsBind;
        TextView textViewName;
        TextView textViewCard;
        TextView textViewCardNo;
        LinearLayout linearLayoutParent;
        Button buttonSetPickup;
    }

}
