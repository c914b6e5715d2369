/*
 * Backs an expandable list whose groups are the given titles and whose children are request
 * records, one inner list per group, matched by index. Group rows use the platform's simple
 * one-line item. Child rows inflate one layout and show a status text. Children in group 0 report
 * one view type and all other groups another, so the list hands a recycled child view only to rows
 * of the same type, and the holder stored in its tag is reused. add swaps in a whole new nested
 * list and remove deletes a single child; both refresh the view.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.bean.youYuanRequest;

import java.util.List;

public class ExpandableListAdapter extends  BaseExpandableListAdapter{  
    private LayoutInflater inflater;
    private String[] titles;
    /**
     * The outer index is the group position and must line up with titles, since getChildrenCount
     * and getChild index into it directly.
     */
    private List<List<youYuanRequest>> requests;
	private static final int TYPE_OTHER_REQUEST=0;
	private static final int TYPE_MY_REQUEST=1;
  
    public ExpandableListAdapter(Context context,String titles[], List<List<youYuanRequest>> list ){
        this.inflater=LayoutInflater.from(context);
        this.titles=titles;
        this.requests=list;
    }
    
    /**
     * Replaces rather than appends. The new nested list becomes the data and the old one is
     * dropped.
     */
    public void add(List<List<youYuanRequest>> reqs){
    	this.requests=reqs;
    	notifyDataSetChanged();
    }
    
    /**
     * Removes by index from the inner list, so later children in that group shift down by one.
     */
    public void remove(int groupPosition,int childPosition){
    	requests.get(groupPosition).remove(childPosition);
    	notifyDataSetChanged();
    }
    
    @Override  
    public Object getGroup(int groupPosition) {  
        return titles[groupPosition];  
    }  
  
    @Override  
    public int getGroupCount() {  
        return titles.length;  
    }  
    
	@Override
	public int getChildTypeCount() {
		// Must equal the number of distinct values getChildType can return, here two, so the list
		// keeps a separate recycle pool per type.
		return 2;
	}
    
    @Override  
    public int getChildrenCount(int groupPosition) {  
        return requests.get(groupPosition).size();  
    }  
  
    @Override  
    public Object getChild(int groupPosition, int childPosition) {  
        return requests.get(groupPosition).get(childPosition);  
    }  
  
    @Override  
    public long getChildId(int groupPosition, int childPosition) {  
        // Ids are plain positions and shift after remove, which is why hasStableIds returns false.
        return childPosition;  
    }  
    
    @Override
	public int getChildType(int groupPosition, int childPosition) {
    	// Only the first group counts as the user's own requests. For example, group 1, child 3
    	// gives TYPE_OTHER_REQUEST.
    	return groupPosition==0?TYPE_MY_REQUEST:TYPE_OTHER_REQUEST;
	}
  
    @Override  
    public long getGroupId(int groupPosition) {  
        return groupPosition;  
    }  
  
    @Override  
    public boolean hasStableIds() {  
        return false;  
    }  
  
    @Override  
    public boolean isChildSelectable(int groupPosition, int childPosition) {  
        return true;  
    }  
  
    @Override  
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {  
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(titles[groupPosition]);
        return convertView;  
    }  
  
    @Override  
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	// The type decides which holder variable is filled. Both holder kinds read the same three
    	// views.
    	int whichGroup=getChildType(groupPosition, childPosition);
    	ViewHolder myHolder=null,otherHolder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_yy_request, parent, false);
			switch(whichGroup){
				case TYPE_OTHER_REQUEST:
				otherHolder=new ViewHolder();
				otherHolder.iv_avatar=(ImageView)convertView.findViewById(R.id.msg_imageView1);
				otherHolder.tv_nike=(TextView)convertView.findViewById(R.id.textView1);
				otherHolder.tv_static=(TextView)convertView.findViewById(R.id.textView2);
				convertView.setTag(otherHolder);
				break;
				case TYPE_MY_REQUEST:
				myHolder=new ViewHolder();
				myHolder.iv_avatar=(ImageView)convertView.findViewById(R.id.msg_imageView1);
				myHolder.tv_nike=(TextView)convertView.findViewById(R.id.textView1);
				myHolder.tv_static=(TextView)convertView.findViewById(R.id.textView2);
				convertView.setTag(myHolder);
				break;
			}
		}else{
			// A recycled view of this type already carries its holder in its tag, so the child
			// views are not looked up again.
			switch (whichGroup) {
			case TYPE_OTHER_REQUEST:
				otherHolder=(ViewHolder)convertView.getTag();
				break;
			case TYPE_MY_REQUEST:
				myHolder=(ViewHolder)convertView.getTag();
				break;
			default:
				break;
			}
		}
  
        youYuanRequest request=requests.get(groupPosition).get(childPosition);
        String status=request.getStatus();
        // A status of "0" shows the agreed text and any other value shows the
        // waiting-for-verification text. Status must be non-null, since equals is called on it.
        switch (whichGroup) {
		case TYPE_OTHER_REQUEST:
			if(status.equals("0")){
	        	otherHolder.tv_static.setText("同意");
	        }else{
	        	otherHolder.tv_static.setText("等待验证");
	        }
			break;
		case TYPE_MY_REQUEST:
			if(status.equals("0")){
	        	myHolder.tv_static.setText("同意");
	        }else{
	        	myHolder.tv_static.setText("等待验证");
	        }
			break;
		default:
			break;
		}
        return convertView;  
    }  

	static class ViewHolder {
		public ImageView iv_avatar;
		public TextView tv_nike;
		public TextView tv_static;
	}
}
