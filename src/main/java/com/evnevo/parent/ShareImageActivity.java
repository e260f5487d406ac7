/*
 * Turns the "FileParams" intent extra into a list of images and shows them in a grid. The extra is
 * a string of rows joined by CommFunc's row separator, each row holding fields joined by its field
 * separator, with field 0 the file URL and field 1 the file name.
 */
package com.evnevo.parent;

import android.os.Bundle;
import android.widget.GridView;

import com.evnevo.parent.adapter.ShareImageAdapter;
import com.evnevo.parent.common.CommFunc;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.CommImage;

import java.util.ArrayList;
import java.util.List;

/*****************************************************************
 * 显示指定文件列表
 ****************************************************************
 */

public class ShareImageActivity extends MyBaseActivity 
{
	private GridView mGvImages;
	
	private ShareImageAdapter mDataAdapter;
	
	private List<CommImage> mDataList;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_share_image);
        
        init();
        setData();
	}

	private void init()
	{
		this.mGvImages = (GridView) findViewById(R.id.gvImages);
	}
	
	/**********************************************************
	 * 设置要显示的文件数据
	 *********************************************************
	 */
	private void setData()
	{
		String strFileList, strFile;
		String[] arrFiles, arrProps;
		CommImage curFile;
		
		// The list is built fresh on each call, and an empty or missing extra leaves it empty, so
		// the grid still gets an adapter and just shows nothing.
		this.mDataList = new ArrayList<CommImage>();
		
		strFileList = this.getIntent().getStringExtra("FileParams");
		if (CommFunc.isNotEmptyString(strFileList))
		{
			arrFiles = strFileList.split(CommFunc.getRowSpliter());
			for (int i = 0; i < arrFiles.length; i ++)
			{
				strFile = arrFiles[i];
				// Rows without a name field are skipped.
				// Rows with an empty name are dropped.
				arrProps = strFile.split(CommFunc.getFieldSpliter());
				if (arrProps.length > 1 && CommFunc.isNotEmptyString(arrProps[1]))//不管是什么媒介类型，先按照图片模式处理
				{
					curFile = new CommImage();
					// Any fields after the name are ignored.
					curFile.setFileUrl(arrProps[0]);
					curFile.setFileName(arrProps[1]);
					this.mDataList.add(curFile);
				}
			}
		}
		
		this.mDataAdapter = new ShareImageAdapter(this);
		this.mDataAdapter.setData(this.mDataList);
		this.mGvImages.setAdapter(this.mDataAdapter);
	}
}
