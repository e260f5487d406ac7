/*
 * Binds a list of information records to rows inflated from info_item, one row per record. setData
 * supplies the list and must be called before the list view asks for a count, because getCount
 * reads the list's size directly. Callers then call notifyDataSetChanged to redraw. getView fills
 * each row from the record at its position, picks a mark icon from a numeric flag and shortens
 * long titles.
 */
package com.evnevo.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.parent.R;
import com.evnevo.parent.model.JSInformationResult;

import java.util.List;

public class InfoAdapter extends BaseAdapter {

	private List<JSInformationResult.InformationList> infoDataList;
 	private LayoutInflater mInflater;

	public InfoAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return infoDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the record, so callers get an Integer back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(List<JSInformationResult.InformationList> data) {
		infoDataList = data;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows keep no holder, so every call looks up each child view again, whether the row
			// is new or recycled.
			convertView = mInflater.inflate(R.layout.info_item, null);
		} 
		ImageView imageMark = (ImageView)convertView.findViewById(R.id.imageViewMark);
		TextView textViewInfoTitle = (TextView)convertView.findViewById(R.id.textViewInfoTitle);
		TextView textViewInfoDate = (TextView)convertView.findViewById(R.id.textViewInfoDate);			
		TextView textViewInfoType = (TextView)convertView.findViewById(R.id.textViewInfoType);	
		TextView textViewClassName = (TextView)convertView.findViewById(R.id.textViewClassName);	
		TextView textViewTeacherName = (TextView)convertView.findViewById(R.id.textViewTeacherName);	
		
		// A flag of 0 selects nv70; any other value, including a negative one, selects nv74.
		if(infoDataList.get(position).getbMark()==0){
			imageMark.setImageResource(R.drawable.nv70);
		}else{
			imageMark.setImageResource(R.drawable.nv74);
		}
		textViewInfoType.setText(infoDataList.get(position).getcTypeDesc());
		String title = infoDataList.get(position).getcTitle();
		// A title over 15 characters keeps its first 15 and gets "..." appended, so a 20-character
		// title shows as 18 characters. The title must be non-null for length() to be read.
		if(title.length()>15){
			title = infoDataList.get(position).getcTitle().substring(0,15)+"...";
		}				
		textViewInfoTitle.setText(title);		
		textViewInfoDate.setText(infoDataList.get(position).getdCreationDt());
		textViewTeacherName.setText(infoDataList.get(position).getcIssuer());

		return convertView;
	}

}
