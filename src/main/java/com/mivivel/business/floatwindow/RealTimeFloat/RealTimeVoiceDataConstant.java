/*
 * Builds, once at class load, a static list of four real-time voice effects and a parallel list of
 * their display names. The names are resolved through StringUtils when the static block runs, so
 * their text is fixed from then on.
 */
package com.mivivel.business.floatwindow.RealTimeFloat;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时变声音效数据
 */

public class RealTimeVoiceDataConstant {

    public static final List<VoiceDataBean> voiceEffectsList = new ArrayList<>();
    public static final List<String> voiceEffectsNameList;

    static {
        //原声
        voiceEffectsList.add(new VoiceDataBean(0, StringUtils.getString(R.string.real_time_original), 1.0f, 1.0f, 1.0f));
        voiceEffectsList.add(new VoiceDataBean(1, StringUtils.getString(R.string.real_time_tom_cat), 8.0f, -0.7f, 0.5f));
        voiceEffectsList.add(new VoiceDataBean(2, StringUtils.getString(R.string.real_time_uncle), -4.0f, -1f, 1f));
        voiceEffectsList.add(new VoiceDataBean(3, StringUtils.getString(R.string.real_time_loli), 4.0f, 1.5f, 2.5f));
        // Filled after every effect is added and in the same order, so name index i matches
        // voiceEffectsList entry i. For example, index 3 holds the loli effect's name.
        voiceEffectsNameList = new ArrayList<>();
        for (VoiceDataBean s : voiceEffectsList) {
            voiceEffectsNameList.add(s.getVoiceName());
        }
    }
}
