/*
 * Backs the grid in BMatrixDialog. Each cell is inflated from juzhen_item and shows a GameInfo's
 * image, loaded through Universal Image Loader, and its name. Tapping the image passes the game's
 * id to the listener. The constructor initializes the global ImageLoader with a default
 * configuration for the given context before any cell asks it to display an image.
 */
package com.example.littleGame.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.littleGame.model.GameInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.calsanex.txmjmxhc.R;

import java.lang.ref.WeakReference;
import java.util.List;

class GridViewItemAdapter extends BaseAdapter {

  private List<GameInfo> mList;
  private WeakReference<Context> mContextReference;
  /**
   * Must be set through setOnJuzhenItemOnClickListener before a cell's image is tapped, since the
   * click handler calls it directly.
   */
  private JuzhenItemOnclickListener mListener;

  public void setOnJuzhenItemOnClickListener(JuzhenItemOnclickListener mListener) {
    this.mListener = mListener;
  }

  interface JuzhenItemOnclickListener {
    void itemClick(String id);
  }

  public GridViewItemAdapter(List<GameInfo> list, Context context) {
    this.mList = list;
    mContextReference = new WeakReference<>(context);
    // ImageLoader is a process-wide singleton that must be initialized before displayImage is
    // called in getView.
    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
  }

  @Override
  public int getCount() {
    return mList.size();
  }

  @Override
  public Object getItem(int position) {
    return mList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The list position doubles as the item id.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(mContextReference.get());
    // A new cell is inflated on each call. The parent supplies the layout params, and attachToRoot
    // is false because the GridView adds the returned view itself.
    View view = inflater.inflate(R.layout.juzhen_item,
        parent, false);
    ImageView img = view.findViewById(R.id.itme_icon);
    TextView txt = view.findViewById(R.id.text1);
    final GameInfo data = (GameInfo) getItem(position);
    showImage(data.getImgurl(), img);
    txt.setText(data.getName());
    // Only the image is clickable, not the name text.
    img.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.itemClick(data.getId());
      }
    });
    return view;
  }

  private void showImage(String url, ImageView view) {
    // Loads the URL asynchronously and sets the result into the given ImageView.
    ImageLoader.getInstance().displayImage(url, view);
  }

}
