/*
 * Decides how long until a must-play game restriction ends. currentGameIsMustPlay returns false,
 * so getLastMustPlayGameTime returns 0 before it reads any storage.
 */
package com.example.littleGame.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.example.littleGame.game.GameUtil;

public class MustPlayLogic {

    private static MustPlayLogic instance;

    public MustPlayLogic() {
    }

    public synchronized static MustPlayLogic getInstance() {
        if (instance == null) {
            instance = new MustPlayLogic();
        }
        return instance;
    }

    public boolean currentGameIsMustPlay(){

        return false;

    }

    // 多久后能玩，单位秒
    public long getLastMustPlayGameTime(){

        if(!currentGameIsMustPlay()){
            return 0;
        }

        Context mcontext= GameUtil.getInstance().getContext();

        LocalStorageHelp localStorageHelp =  LocalStorageHelp.getInstance(mcontext, "100000", "100000");
        String mustplaygame = localStorageHelp.getItem("mustPlayGame");
        // The stored item is a JSON array of a game id and a minute count as a string. For
        // example, ["g1","30"] with 600 reported by CountGameTime gives 30*60-600 = 1200.
        JSONArray gameitem = JSONArray.parseArray(mustplaygame);
        String gameid = gameitem.getString(0);
        int playTime = Integer.parseInt(gameitem.getString(1));
        return playTime*60 - CountGameTime.getInstance().getGameTime(gameid);
    }
}
