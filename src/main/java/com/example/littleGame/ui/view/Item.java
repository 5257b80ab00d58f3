/*
 * A layout cell that shows one game's icon, taken from the map's "imgurl" and "id" entries. The
 * icon is cached in the app's files directory at jzs/<id>.png. When that file is missing, it is
 * queued with Downloader and shown once the completion gives a non-null value; otherwise it is
 * loaded straight from disk. The image stays invisible until it is decoded on the Activity's UI
 * thread, so the context must be an Activity.
 */
package com.example.littleGame.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.calsanex.txmjmxhc.R;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class Item extends RelativeLayout {
    private Map<String, String> navigateData;
    private WeakReference<Context> mContextReference;
    private ImageView imageView;
    public Item(Context context) {
        super(context);
        mContextReference = new WeakReference<>(context);
        LayoutInflater.from(context).inflate(R.layout.item, this,true);
        imageView = findViewById(R.id.item_icon);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setNavigateData(Map<String, String> navigateData) {
        // Hidden until setIcon decodes the file, so a failed download or open leaves it hidden.
        imageView.setVisibility(View.INVISIBLE);
        this.navigateData = navigateData;
        String url = this.navigateData.get("imgurl");
        String id = this.navigateData.get("id");
        // For id "42" this is <filesDir>/jzs/42.png; a missing "id" key gives null.png.
        String iconPath = mContextReference.get().getFilesDir().getPath() + "/jzs/" + id + ".png";
        if (!FileInner.Exists(iconPath)) {
            Downloader.addLoadTask(iconPath,url,new CompletionHandler<String>(){

                @Override
                public void complete() {

                }

                @Override
                public void setProgressData(String value) {

                }

                @Override
                public void complete(String retValue) {
                    // Only a non-null result leads to loading the file; otherwise the image stays
                    // hidden.
                    if (retValue != null) {
                        setIcon(iconPath);
                    }
                }
            },false);
        }else{
            setIcon(iconPath);
        }
    }

    private void setIcon(String iconPath){
        try {
            // The file is opened on the calling thread, which may be the download callback's
            // thread, so a missing file is caught below and the image stays hidden.
            FileInputStream fileInputStream = new FileInputStream(iconPath);
            ((Activity) mContextReference.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Decoding and closing happen later on the UI thread, because setImageBitmap
                    // must run there.
                    imageView.setImageBitmap(BitmapFactory.decodeStream(fileInputStream));
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageView.setVisibility(VISIBLE);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
