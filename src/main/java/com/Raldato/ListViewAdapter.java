/*
 * Binds a shared list of row maps to rows inflated from a caller-given layout, reading each row's
 * values by the keys in itemText and placing them in the views whose ids are in itemDeft. Index 0
 * and 1 fill text views, and index 2 is a flag that picks the GPS icon. The static Com points at
 * the most recently built adapter, so the static delV and addV can change the list and refresh the
 * display. An adapter must therefore be constructed before either is called. delV also removes the
 * ViewPage page at the same index, which keeps rows and pages in step.
 */
package com.Raldato;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallavio.weather.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter {
	/**
	 * Reassigned by every constructor; delV and addV call notifyDataSetChanged through it.
	 */
	public static ListViewAdapter Com=null;
	private Context mContext = null;
	private LayoutInflater mInflater;
    /**
     * Static, so every instance and both static helpers share the list passed to the latest
     * constructor.
     */
    private static ArrayList<HashMap<String, Object>> listItem ;
	private int leftHeadList;
	private String[] itemText;
	/**
	 * View ids that pair with itemText keys by index: 0 and 1 are TextViews, 2 is an ImageView.
	 */
	private int[] itemDeft;
	public ListViewAdapter(Context context,ArrayList<HashMap<String, Object>>listItems,int leftHeadLists,String[] itemTexts,int[] itemDefts) {
		super();
		mContext =context;
		mInflater = LayoutInflater.from(mContext);
        listItem=listItems;
        leftHeadList=leftHeadLists;
        itemText=itemTexts;
        itemDeft=itemDefts;
        Com=this;
	}
	public int getCount()
	{
		return listItem.size();
	}
	public Object getItem(int position){
		return listItem.get(position);
	}
	public long getItemId(int position){
		return position;
	}
	public View getView(final int position, View vi,ViewGroup parent) {
		// Final copy of the position for the click listener to capture.
		final int p=position;
        // A recycled row is reused as is, and a new one is inflated only when none is supplied.
        if(vi==null){
        	vi = mInflater.inflate(leftHeadList, parent, false);
        }
        TextView ItemText = (TextView)vi.findViewById(itemDeft[0]);
        ItemText.setText(listItem.get(position).get(itemText[0]).toString());
        TextView ItemMr = (TextView)vi.findViewById(itemDeft[1]);
        ItemMr.setText(listItem.get(position).get(itemText[1]).toString());
        ImageView  ItemGPS = (ImageView) vi.findViewById(itemDeft[2]);
        // Only the string "1" shows the GPS drawable; resource 0 clears the icon for any other
        // value.
        if(listItem.get(position).get(itemText[2]).toString().equals("1")){
        	ItemGPS.setImageResource(R.drawable.gps_);
        }else{
        	ItemGPS.setImageResource(0);
        }
        TextView ItemDf=(TextView)vi.findViewById(R.id.ItemDf);
        TextView ItemDEL=(TextView)vi.findViewById(R.id.ItemDEL);
        // Both views share this listener, but only an ItemDEL click acts; an ItemDf click falls
        // through the switch.
        View.OnClickListener OnClick=new View.OnClickListener(){
			public void onClick(View v) {
			 switch (v.getId()){
			 case R.id.ItemDEL:
				 ListViewAdapter.delV(p);
				 break;
			     }
			 }
		};
		ItemDf.setOnClickListener(OnClick);
		ItemDEL.setOnClickListener(OnClick);
        return vi;
	}
	/**
	 * 删除某个索引层级及窗口
	 */
	public static void delV(int p){
		// Accepts only valid indexes, for example 0 to 2 when the list holds 3 rows.
		if(p>=0&&p<=listItem.size()-1){
			listItem.remove(p);
			Com.notifyDataSetChanged();
			ViewPage.删除页面(p);
		}
	}
	public static void addV(Object mCity,int type){
		// Expects three comma-separated fields, for example "A,B,1" gives ItemText "A" and ItemGPS
		// "1", with the middle field unused; any other count adds no row but still refreshes.
		String[] nameArray=mCity.toString().split("\\,");
		if(nameArray.length==3){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemText", nameArray[0]);
			map.put("ItemMr",""); 
			map.put("ItemGPS",nameArray[2]);//1定位城市
			// A type of -1 puts the row first; any other type appends it.
			if(type==-1){
				listItem.add(0,map); 
			}else{
				listItem.add(map);
			}
		}
		Com.notifyDataSetChanged();
	}
}
