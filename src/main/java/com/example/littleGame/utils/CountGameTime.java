/*
 * Keeps per-day play time per game in one JSON document, stored under "CountData" in
 * LocalStorageHelp and scoped by GameUtil's user id. The document has the shape {"gameList2":
 * {"yyyy-MM-dd": {gameId: millis}}}. Each public call first reloads the document from storage, so
 * _jsonObject only carries changes between a load and the following save.
 */
package com.example.littleGame.utils;

import android.content.Context;

import com.example.littleGame.game.GameUtil;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CountGameTime {

    private static CountGameTime instance = null;

    private JSONObject _jsonObject;

    public static synchronized CountGameTime getInstance() {
        if (instance == null) {
            instance = new CountGameTime();
        }
        return instance;
    }

    /**
     * Replaces _jsonObject with the stored document, treating a null or empty value as an empty
     * object. If parsing fails, the previous object stays, which is null before any successful
     * load.
     */
    public void load(){
        GameUtil gameUtil = GameUtil.getInstance();
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(gameUtil.getContext(),"100000",gameUtil.getUserId());
        String json = localStorageHelp.getItem("CountData");
        if(json == null || json.length() == 0)
        {
            json = "{}";
        }
        try {
            _jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes the whole document back. It is skipped when GameUtil has no context or nothing has
     * been loaded yet.
     */
    public void save()
    {
        GameUtil gameUtil = GameUtil.getInstance();
        Context context = gameUtil.getContext();
        if(context != null)
        {
            LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(context,"100000",gameUtil.getUserId());
            if(_jsonObject != null)
            {
                localStorageHelp.setItem("CountData",_jsonObject.toString());
                Logger.json(_jsonObject.toString());
            }
        }
    }

    /**
     * Today's date in the default time zone, so totals roll over to a new key at local midnight.
     */
    private String getDateStr()
    {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(currentTime);
    }

    /**
     * Adds millis to today's total for gameId, creating any missing levels first; for example,
     * 60000 stored plus 30000 gives 90000. Totals under earlier dates are kept as they are.
     */
    public void AddGameTime(String gameId,long millis)
    {
        load();
        try {
            JSONObject values = _jsonObject.optJSONObject("gameList2");
            if(values == null) {
                values = new JSONObject();
                _jsonObject.putOpt("gameList2",values);
            }

            // 今天信息
            String today = getDateStr();
            JSONObject todayValues = values.optJSONObject(today);
            if(todayValues == null){
                todayValues = new JSONObject();
                values.putOpt(today,todayValues);
            }

            long total = todayValues.optLong(gameId) + millis;
            todayValues.putOpt(gameId,total);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        save();

    }

    /**
     * Returns today's total for gameId, or 0 when there is none. The empty levels it creates are
     * never saved and disappear on the next load.
     */
    public long getGameTime(String gameId)
    {
        long ret = 0;
        load();
        try{
            JSONObject values = _jsonObject.optJSONObject("gameList2");
            if(values == null) {
                values = new JSONObject();
                _jsonObject.putOpt("gameList2",values);
            }

            // 今天信息
            String today = getDateStr();
            JSONObject todayValues = values.optJSONObject(today);
            if(todayValues == null){
                todayValues = new JSONObject();
                values.putOpt(today,todayValues);
            }

            ret = todayValues.optLong(gameId);

        } catch (JSONException  e) {
            ret = 0;
            e.printStackTrace();
        }
        return ret;
    }
}
