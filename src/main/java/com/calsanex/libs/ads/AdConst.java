package com.calsanex.libs.ads;

public class AdConst {

    //尺寸
    public static final int LITTLE_NATIVE_SIZE = 200;
    //位置
    public static final int NATIVE_LEFT =1;
    public static final int NATIVE_RIGHT =2;
}
