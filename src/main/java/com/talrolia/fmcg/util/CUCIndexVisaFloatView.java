/*
 * Letter index bar. The Y position of a touch is mapped to one of 26 equal bands, A to Z, and the
 * letter is shown in the TextView given to setTextView. The ListView given to setListView then
 * scrolls to the first entry in the setDatas list whose first character, upper-cased, matches that
 * letter. setDatas, setListView and setTextView must all be called before the first touch. Any
 * action other than down, move or pointer down hides the letter and restores the idle background.
 */
package com.talrolia.fmcg.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolia.ezgc.R;

import java.util.List;

//自定义的悬浮图标
public class CUCIndexVisaFloatView extends ImageView{
	/**
	 * This is the list row to scroll to, and it is kept between touches. A letter with no matching
	 * entry leaves it at the last row that was found.
	 */
	private int position=0;
	//定义首字母数组
	private String[] floatText;
	//所有的城市集合
	private List<String> datas;
	private ListView list;
	private TextView textView_;

	public CUCIndexVisaFloatView(Context context) {
		super(context);
		initData();
	}
	
	public CUCIndexVisaFloatView(Context context, AttributeSet attrs){ 
		super(context, attrs);
		initData();
	}
	
	public CUCIndexVisaFloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		initData();
	}
	public void setDatas(List<String> datas){
		this.datas=datas;
	}
	//初始化首字母数组
	public void initData(){
		floatText=new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O",
	    		"P","Q","R","S","T","U","V","W","X","Y","Z"};
	}
	public void setListView(ListView _list) {
		this.list = _list;
	}
	public void setTextView(TextView textView) {
		this.textView_=textView;
	}
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) { // 重写触摸事件
		super.onTouchEvent(event); // 先父类触摸。
		/*初始化不同位置的响应是否在各个首字母的区域*/
		int i = (int) event.getY();  //获取Y轴坐标，表示点击的位置距离该图标的距离高度
		// For example, a height of 520 px gives 20 px bands, so y = 45 gives idx 2, which is "C".
		// Touches above or below the bar are clamped to A or Z.
		int itemheight = getHeight() / floatText.length ;   //获取每个首字母要展示的区域高度
		int idx = i / itemheight;    //判读点击的位置距离顶端的像素分别是在哪一个首字母区域
		if (idx >= floatText.length) {  
			idx = floatText.length -1;	
		} else if (idx < 0) {  
			idx = 0;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {// touch event
			if ("" .equals(floatText[idx])){  //点击状态下
				textView_.setVisibility(View.INVISIBLE);
			} else {  
				textView_.setVisibility(View.VISIBLE);
				textView_.setText(""+ floatText[idx]);
			}		
			setBackgroundResource(R.drawable.select_bar_mask2);
			// Band A always scrolls to row 0 without searching the data.
			if(idx != 0){
			for(int ss=0;ss<datas.size();ss++)//循环所有的城市
			{
				String temp=datas.get(ss);//获取每一个城市信息
				// Only the first character of the first comma-separated field of each entry is
				// compared.
				String[] city=temp.split(",");//按逗号拆分
				String cityStrings = city[0].substring(0,1);//获取“城市名”第一个字
				if(cityStrings.toUpperCase().equals(floatText[idx]))//如果我点击的字母与城市的首字母（数组中代表该城市的那一项）相匹配
				{
					position=ss;
					break;
				
				}
			}
			}
			else
			{
				position=0;
			}
			list.setSelectionFromTop(position,0);//将该城市，设置到listview中最上方的item中
		} else {
			textView_.setVisibility(View.INVISIBLE);
			setBackgroundResource(R.drawable.select_bar2);
		}
		// Returning true keeps the later move and up events of the gesture coming to this view.
		return true;
	}
}
