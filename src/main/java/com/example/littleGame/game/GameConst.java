/*
 * Holds two parallel pools of default share text, titles and contents, with two entries each.
 */
package com.example.littleGame.game;

// 游戏常量
public class GameConst {
    // 默认分享标题和内容 (随机取一组)
    public static final String[] SHARE_TILES = {
            "快来和我一起玩小游戏吧!",
            "这个小游戏太好玩了, 一起来挑战!"
    };
    public static final String[] SHARE_CONTENTS = {
            "好玩的小游戏都在这里, 点开就能玩。",
            "我在玩这个小游戏, 你能超过我吗?"
    };
}
