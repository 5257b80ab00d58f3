/*
 * Turns a list of strings into rows inflated from list_item, each with a text label and a button.
 * Pressing a row's button passes that row's string to the listener set through
 * setOnInnerItemOnClickListener, if one is set.
 */
package com.example.littleGame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calsanex.txmjmxhc.R;

import java.util.List;

class ListItemAdapter extends BaseAdapter {


    /**
     * The list is kept by reference; setList swaps it without calling notifyDataSetChanged, so the
     * caller must call that to refresh.
     */
    public ListItemAdapter(List<String> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }
    public  void  setList(List<String> mList){
        this.mList = mList;
    }

    private  List<String> mList;
    private Context mContext;

    @Override
    public int getCount() {
        // getCount, getItem and getView read mList directly, so it must not be null.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row instead of reusing convertView, so every row's button
        // listener captures its own string.
        convertView = LayoutInflater.from(mContext).inflate(
                R.layout.list_item,parent,false);
        TextView textView  = (TextView)convertView.findViewById(R.id.text1);
        final String textstr = mList.get(position);
        textView.setText(textstr);
        Button button = (Button)convertView.findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.itemClick(textstr);
                }
            }
        });

        return convertView;
    }

    interface InnerItemOnclickListener{
        void itemClick(String name);
    }
    /**
     * Null until set; button clicks are ignored until then.
     */
    private  InnerItemOnclickListener mListener;
    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener = listener;
    }


}
