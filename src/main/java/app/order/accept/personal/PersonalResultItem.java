/*
 * Data holder for one personal result. It is filled by fastjson, which reads each field from the
 * JSON key named in its annotation, so "Title" goes into title. PersonalResultAdapter chooses each
 * row's layout from status and expired.
 */
package app.order.accept.personal;

import com.alibaba.fastjson.annotation.JSONField;

public class PersonalResultItem {
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "Title")
    public String title;        // 标题
    @JSONField(name = "ImgUrl")
    public String imgUrl;       // 图片
    @JSONField(name = "Content")
    public String content;      // 提示
    @JSONField(name = "Tip")
    public String tip;          // 通过之后的提示
    @JSONField(name = "ExpiredTime")
    public String expiredTime;  // 过期时间
    @JSONField(name = "Expired")
    public boolean expired;     // 是否过期
    @JSONField(name = "Status")
    public int status;          // 0-审核中，1-审核通过，3-已转换成语音模型
}
