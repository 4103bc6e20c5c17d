package com.mivivel.business.dub;

/**
 * One recorded line of a package or an order. playTime is "mm:ss" when recorded here and whole
 * seconds when read from the server.
 */
public class MadeVoiceItem {
    public int id;
    public String title;
    public String sourceUrl;
    public String playTime;
    public int times;
    public int fileSize;
    public String codeName;
    /** 0 in review, 1 open, 2/3 rejected or deleted, 4 new here (not uploaded yet). */
    public int status = 4;
}
