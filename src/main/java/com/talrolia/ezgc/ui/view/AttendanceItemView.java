/*
 * Shows an attendance location as a list row: its name, an optional distance with a unit suffix,
 * and a map marker with a highlighted background when the model is checked. Row height is fixed by
 * the base class.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.AttendanceInfo;
import com.talrolia.ezgc.utils.StringUtil;

public class AttendanceItemView extends BaseListItemView {
    private boolean isSelected;

    int listHeight = 52;
    // 打卡信息map标记
    private ImageView mapImage = (ImageView) findViewById(R.id.img_map);
    
    // 打卡信息
    private TextView leftContent = (TextView) findViewById(R.id.tv_name);
    // 距离
    private TextView distance = (TextView)findViewById(R.id.tv_distance);
    // 整个item布局
    private RelativeLayout lytMain = (RelativeLayout)findViewById(R.id.rlt_main);

    public AttendanceItemView(Context context) {
        super(context);

    }

    @Override
    public void updateView(Object obj, int position) {
        AttendanceInfo model = (AttendanceInfo) obj;
        if (model != null) {
        	// 打卡信息显示
            leftContent.setText(model.getName());
            
            // 距离显示
            if(StringUtil.isNotEmpty(model.getIntDistance())){
            	// A non-empty distance gets the attendance_distance_mi string appended. An empty
            	// one clears the text, so a rebound row does not keep an old distance.
            	distance.setText(model.getIntDistance() + getResources().getString(R.string.attendance_distance_mi));
            }else{
            	distance.setText("");
            }
            
            // listtitlebg选中
            if(model.isChecked()){
            	// Both branches set the marker visibility and the background, so a reused row
            	// always reflects the current checked state.
            	mapImage.setVisibility(View.VISIBLE);
            	lytMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_list_bg_on2));
            }else{
            	mapImage.setVisibility(View.GONE);
            	lytMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_list_img_bg3));
            }
        }
    }

    public boolean getCheckBox() {
        return isSelected;
    }

    @Override
    public int getListItemViewLayoutRes() {
        return R.layout.attendance_item;
    }

    @Override
    protected boolean isItemFixedHeight() {
        // A fixed height makes BaseListItemView size the row from list_item_height.
        return true;
    }
}
