package com.mivivel.business.dub;

import java.util.List;

/**
 * A self-made voice package: a local draft (Gson in preferences) or an uploaded one (server list).
 */
public class SelfMadeItem {
    public int id;
    public int serial;
    public int categoryId;
    /** 0 verifying, 1 passed, 2 rejected. */
    public int status;
    public int packageCount;
    public int lastId;
    public String title;
    public String picPath;
    public List<MadeVoiceItem> voiceItems;
}
