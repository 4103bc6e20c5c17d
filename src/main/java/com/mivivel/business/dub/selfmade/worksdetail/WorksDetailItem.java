/*
 * Holds one works-detail row parsed by fastjson, mapping the JSON keys Title, ImgUrl, Views and
 * Cost onto string fields.
 */
package com.mivivel.business.dub.selfmade.worksdetail;

import com.alibaba.fastjson.annotation.JSONField;

public class WorksDetailItem{
    @JSONField(name = "Title")
    public String name;
    @JSONField(name = "ImgUrl")
    public String imgUrl;
    @JSONField(name = "Views")
    public String flowNum;
    @JSONField(name = "Cost")
    public String diamondNum;
}
