/*
 * Manages the voice items offered for synthesis: five built-in items plus custom items stored as
 * JSON strings in the "synthesize" SharedPreferences file under "synthesizeKey". getSynthesizeList
 * merges both sources, and addSynthesizeCustomerItem stores a new custom item and then refreshes
 * the adapter through updateData. The naming helpers check a proposed name against item titles and
 * against audio files on disk, so that a new name does not clash with an existing one. The
 * presenter also holds one advanced-settings item and a random base name that is created the first
 * time it is needed.
 */
package com.mivivel.business.synthesize.seteffect;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.MainApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectsAdapter;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SynthesizeEffectPresenter {
    /**
     * The built-ins keep serial 0; custom items start at 1 so they sort after them.
     */
    public ArrayList<BaseVoiceEffectItem> effectItems = new ArrayList<BaseVoiceEffectItem>() {
        {
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_female_voice, R.drawable.ic_synthesize_01, StringUtils.getString(R.string.default_female), false, false, 0));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_male_voice, R.drawable.ic_synthesize_02, StringUtils.getString(R.string.default_male), false, true, 1));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_sunshine_boy, R.drawable.ic_synthesize_03, StringUtils.getString(R.string.default_sunshine_male), false, true, 2));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_emotional_male_voice, R.drawable.ic_synthesize_04, StringUtils.getString(R.string.default_sunshine_male), true, true, 3));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_baby_voice, R.drawable.ic_synthesize_05, StringUtils.getString(R.string.default_child), true, false, 4));
        }
    };

    /**
     * One shared instance; getAdvanceItem hands back this same object every time.
     */
    public ProfessionVoiceEffectItem advanceItem = new ProfessionVoiceEffectItem(ResourceHelper.getString(R.string.voice_effect_title_ordinary_female_voice), R.drawable.ic_synthesize_01, StringUtils.getString(R.string.default_voice), false, false, 0, 50, 50, false);
    public String baseName = null;

    public SynthesizeEffectPresenter() {

    }

    public ProfessionVoiceEffectItem getAdvanceItem() {
        // The effects volume is reset to 50 on each call, so a change made through an earlier
        // caller does not carry over.
        advanceItem.setEffectsVolume(50);
        return advanceItem;
    }

    public String getBaseName() {
        if (baseName == null) {
            // Created once per presenter and reused after that: the first 9 characters of a random
            // UUID string, meaning the first 8 hex digits and the hyphen that follows them.
            baseName = UUID.randomUUID().toString().substring(0, 9);
        }
        LogUtils.e("===== base name " + baseName);
        return baseName;
    }

    public void setEffectPathNull(VoiceEffectsAdapter adapter) {
    }

    /**
     * 创建默认名称
     */
    public String provideDefaultName(String firstSelectedName) {
        // A name of 10 or more characters is returned as it is, with no numeric suffix.
        if (firstSelectedName.length() >= 10) {
            return firstSelectedName;
        }

        ArrayList<BaseVoiceEffectItem> nameList = getSynthesizeList();
        // A size of 5 equals the number of built-in items, meaning no custom items are saved, so
        // "1" is appended without any check.
        if (nameList.size() == 5) {
            return firstSelectedName + 1;
        } else {
            int i = 1;
            // Finds the smallest suffix from 1 that no title already uses: if "Voice1" and
            // "Voice2" exist, the result is "Voice3". The + here joins strings.
            while (detectDistinctName(firstSelectedName + i, nameList)) {
                i++;
            }
            return firstSelectedName + i;
        }
    }

    /**
     * Returns the full target path in the process or recording directory, or shows a toast and
     * returns null when that name already exists there or in the favorites directory.
     */
    public String confirmRenameFile(String name, boolean isFromProcessDir) {
        String newName ;
        if (isFromProcessDir) {
            newName = AudioFileManager.getProcessDir() + name + AudioFileManager.getDefAudioExtension();
        } else {
            newName = AudioFileManager.getRecodeDir() + name + AudioFileManager.getDefAudioExtension();
        }

        String favoriteFile = AudioFileManager.getFavoriteFilePath() + "/" + name + AudioFileManager.getDefAudioExtension();
        File oldFile = new File(newName);
        File favoritFile = new File(favoriteFile);

        if (!oldFile.exists() && !favoritFile.exists()) {
            return newName;
        } else {
            ToastUtil.show(StringUtils.getString(R.string.toast_rename_same_name));
            return null;
        }

    }

    /**
     * Returns true when some item's title equals the name, meaning the name is already in use;
     * null items and null titles are skipped.
     */
    public boolean detectDistinctName(String name, ArrayList<BaseVoiceEffectItem> items) {
        for (BaseVoiceEffectItem item : items) {
            if (item != null && item.getTitle() != null) {
                if (item.getTitle().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加自定义合成项
     */
    public void addSynthesizeCustomerItem(ProfessionVoiceEffectItem item, VoiceEffectsAdapter adapter) {

        //数据形式为  key：synthesizeKey；  value：各项的json集合
        Context context = MainApplication.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("synthesize", Context.MODE_PRIVATE);

        // A null result means nothing has been saved yet; an empty set is used in that case.
        Set<String> set = sharedPreferences.getStringSet("synthesizeKey", null);

        if (set == null) {
            set = new HashSet<>();
        }
        // Serial is set size + 1, so the first custom item gets 1, after the built-ins' 0, and
        // entries removed from the set may repeat serials.
        item.setSerial(set.size() + 1);
        // Each set entry holds one item as JSON; because it is a Set, an item whose JSON matches
        // an existing entry adds nothing new.
        String json = GsonUtils.toJson(item);
        set.add(json);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putStringSet("synthesizeKey", null);
        edit.apply();
        edit.putStringSet("synthesizeKey", set);
        edit.apply();

        // The adapter is reloaded straight away so the new item shows up.
        updateData(adapter);
    }

    public ArrayList<BaseVoiceEffectItem> getSynthesizeList() {
        ArrayList<BaseVoiceEffectItem> list = new ArrayList<>();
        // Each call builds a new list, so changes a caller makes to the list do not affect
        // effectItems; the item objects themselves are shared.
        list.addAll(effectItems);
        Context context = MainApplication.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences("synthesize", Context.MODE_PRIVATE);

        Set<String> set = sharedPreferences.getStringSet("synthesizeKey", null);

        if (set == null) {
            // With nothing saved, the built-ins come back in their declared order, and no sort is
            // done.
            return list;
        }
        // HashSet iteration order is arbitrary, and the sort below is what fixes the order of the
        // decoded items.
        for (String str : set) {
            ProfessionVoiceEffectItem item = GsonUtils.fromJson(str, ProfessionVoiceEffectItem.class);
            list.add(item);
        }

        // Sorts by serial in ascending order; Collections.sort is stable, so items with equal
        // serials keep their order in the list, with built-ins first.
        Collections.sort(list, new Comparator<BaseVoiceEffectItem>() {
            @Override
            public int compare(BaseVoiceEffectItem o1, BaseVoiceEffectItem o2) {
                if (o1.getSerial() < o2.getSerial()) {
                    return -1;
                } else if (o1.getSerial() == o2.getSerial()) {
                    return 0;
                } else {
                    return 1;
                }

            }
        });
        return list;
    }

    public void updateData(VoiceEffectsAdapter adapter) {
        adapter.resetDataItems(getSynthesizeList());
        // The data is reset before notifying, so the view redraws from the new list.
        adapter.notifyDataSetChanged();
    }

    public boolean detectFinalNameDistinct(String name) {
        ArrayList<BaseVoiceEffectItem> items = getSynthesizeList();
        // True only when no built-in or saved item has this title.
        return !detectDistinctName(name, items);
    }
}
