package com.mivivel.business.dub;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.business.dub.customized.wantcustoized.WantCustomizedVoiceItem;

import java.util.List;

/**
 * A customized-voice order: read from the publish list (fastjson), passed between screens and
 * kept in the favourites preferences as Gson text.
 */
public class DubOrderItem {
    public int vpId;
    @JSONField(name = "Title")
    public String orderIxriLio;
    @JSONField(name = "Content")
    public String orderRequire;
    @JSONField(name = "Cost")
    public String orderPrice;
    @JSONField(name = "ImgUrl")
    public String orderImgUrl;
    public List<WantCustomizedVoiceItem> voiceTitleItems;
    /** 0 unpaid, 1 paid (own orders); for taken orders the application status. */
    public int status;
    public int serial;
}
