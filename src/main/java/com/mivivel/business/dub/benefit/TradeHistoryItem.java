package com.mivivel.business.dub.benefit;

/**
 * One earnings or cash-out record.
 */
public class TradeHistoryItem {
    public String num;
    /** 1 gold, else diamond. */
    public int type;
    public String name;
    public String balance;
    public String time;
}
