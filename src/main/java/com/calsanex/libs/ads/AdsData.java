package com.calsanex.libs.ads;

class AdsData
{
    public String CUSTOM = "";
    public String BANNER = "";
    public String NBANNER = "";
    public String SPLASH = "";
    public String INTERSTITIAL = "";
    public String VIDEO = "";
    public String NATIVE1 = "";
    public String NATIVE2 = "";

    public AdsData(String custom,String banner ,String nbanner, String splash ,String interstitial ,String video)
    {
        CUSTOM =custom;
        BANNER = banner;
        NBANNER = nbanner;
        SPLASH = splash;
        INTERSTITIAL = interstitial;
        VIDEO = video;
    }

    public AdsData(String custom, String banner, String nbanner,
                   String splash, String interstitial, String video, String native1, String native2)
    {
        CUSTOM =custom;
        BANNER = banner;
        NBANNER = nbanner;
        SPLASH = splash;
        INTERSTITIAL = interstitial;
        VIDEO = video;
        NATIVE1 = native1;
        NATIVE2 = native2;
    }
}
