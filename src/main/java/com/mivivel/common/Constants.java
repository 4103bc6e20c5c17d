/*
 * Holds two app-wide identifiers read from string resources once, when the class is first loaded.
 */
package com.mivivel.common;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;

public class Constants {
    public static String UM_KEY = StringUtils.getString(R.string.umeng_key);
    public static String WX_APP_ID = StringUtils.getString(R.string.wx_id);
}
