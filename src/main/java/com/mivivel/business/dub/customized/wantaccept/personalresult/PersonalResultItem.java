/*
 * Fastjson maps the capitalised JSON keys onto these public fields by the names in each @JSONField
 * annotation.
 */
package com.mivivel.business.dub.customized.wantaccept.personalresult;

import com.alibaba.fastjson.annotation.JSONField;

public class PersonalResultItem {

    @JSONField(name = "id")
    public int id;

    @JSONField(name = "Title")
    public String vpName;

    @JSONField(name = "Content")
    public String content;

    @JSONField(name = "ImgUrl")
    public String imgUrl;

    @JSONField(name = "Tip")
    public String tip;

    @JSONField(name = "Status")
    public int status;

    @JSONField(name = "Expired")
    public boolean isExpired;

    @JSONField(name = "ExpiredTime")
    public String expiredTime;

}
