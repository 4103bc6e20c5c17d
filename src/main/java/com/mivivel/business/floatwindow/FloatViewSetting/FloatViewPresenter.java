/*
 * Supplies the data for the float-window settings screen and stores which voice effects and
 * background sounds have been put into the float window. Selections live in two SharedPreferences
 * files, "floatEffects" under key "fes" and "floatBackground" under key "fbs", each held as a
 * string set of Gson JSON items. Each item carries a serial number that fixes its order. The
 * static add, remove and get methods read and rewrite those sets directly, so every caller sees
 * the same stored state. An instance holds preset lists; its init methods clone a preset once,
 * then mark the clones whose titles match stored entries.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mivivel.MainApplication;
import com.mivivel.business.effects.BackgroundItem;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * 悬浮窗设置界面数据获取
 */
public class FloatViewPresenter {

    /**
     * Copy of backgroundItems, created on the first call to initBackgroundEffectsItems; until then
     * it is null, and getBackgroundEffectItems returns null.
     */
    public ArrayList<BaseVoiceEffectItem> backgroundEffectItems=null;
    /**
     * Copy of defEffectVoiceItems made by initEffectsItems; it is null before that call, and
     * getEffectItems returns null until then.
     */
    public ArrayList<BaseVoiceEffectItem> effectItems=null;

    /**
     * Preset effect list that initEffectsItems clones into effectItems. It is built while the
     * instance is created, before the constructor body runs. The first nine entries pass true as
     * the fifth constructor argument and the remaining twelve pass false. Unlike the two lists
     * built in the constructor, it has no entry with the original voice title. initEffectsItems
     * marks only the clones, never this list.
     */
    public ArrayList<BaseVoiceEffectItem> defEffectVoiceItems = new ArrayList<BaseVoiceEffectItem>() {{
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_male_voice,
                R.drawable.ic_synthesize_02, StringUtils.getString(R.string.default_male), false,  true,1));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_sunshine_boy,
                R.drawable.ic_synthesize_03, StringUtils.getString(R.string.default_sunshine_male), false, true,2));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_emotional_male_voice,
                R.drawable.ic_synthesize_04, StringUtils.getString(R.string.default_emotion_male), true, true,3));
        add(new VoiceEffectItem(R.string.voice_effect_title_young_men, R.drawable.voice_effects_icon_2,
                StringUtils.getString(R.string.default_voice), true, true,  45, 30));
        add(new VoiceEffectItem(R.string.voice_effect_title_remaining_man, R.drawable.voice_effects_icon_4,
                StringUtils.getString(R.string.default_voice), false, true,  35, 25));
        add(new VoiceEffectItem(R.string.voice_effect_title_child, R.drawable.voice_effects_icon_5,
                StringUtils.getString(R.string.default_voice), false, true,  45, 70));
        add(new VoiceEffectItem(R.string.voice_effect_title_old_man, R.drawable.voice_effects_icon_6,
                StringUtils.getString(R.string.default_voice), false, true,  45, 10));
        add(new VoiceEffectItem(R.string.voice_effect_title_literary_man, R.drawable.voice_effects_icon_3,
                StringUtils.getString(R.string.default_voice), false, true,  40, 20));
        add(new VoiceEffectItem(R.string.voice_effect_title_uncle,
                R.drawable.voice_effects_icon_7, StringUtils.getString(R.string.default_voice), false, true, 60, 20));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_female_voice,
                R.drawable.ic_synthesize_01, StringUtils.getString(R.string.default_female), false, false, 0));
        add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_baby_voice,
                R.drawable.ic_synthesize_05, StringUtils.getString(R.string.default_child), true, false, 4));
        add(new VoiceEffectItem(R.string.voice_effect_title_loli, R.drawable.voice_effects_icon_8,
                StringUtils.getString(R.string.default_voice), false, false,  40, 90));
        add(new VoiceEffectItem(R.string.voice_effect_title_little_sister, R.drawable.voice_effects_icon_9,
                StringUtils.getString(R.string.default_voice), false, false,  55, 85));
        add(new VoiceEffectItem(R.string.voice_effect_title_young_women, R.drawable.voice_effects_icon_11,
                StringUtils.getString(R.string.default_voice), true, false,  45, 75));
        add(new VoiceEffectItem(R.string.voice_effect_title_scum, R.drawable.voice_effects_icon_12,
                StringUtils.getString(R.string.default_voice), true, false,  40, 65));
        add(new VoiceEffectItem(R.string.voice_effect_title_within_temptation, R.drawable.voice_effects_icon_13,
                StringUtils.getString(R.string.default_voice), false, false,  35, 55));
        add(new VoiceEffectItem(R.string.voice_effect_title_aunt, R.drawable.voice_effects_icon_10,
                StringUtils.getString(R.string.default_voice), false, false,  60, 60));
        add(new VoiceEffectItem(R.string.voice_effect_title_robot, R.drawable.voice_effects_icon_14,
                StringUtils.getString(R.string.default_voice), false, false,  30, 80));
        add(new VoiceEffectItem(R.string.voice_effect_title_funny, R.drawable.voice_effects_icon_15,
                StringUtils.getString(R.string.default_voice), false, false,  80,99));
        add(new VoiceEffectItem(R.string.voice_effect_title_ethereal, R.drawable.voice_background_effects_icon_17,
                StringUtils.getString(R.string.default_voice), false, false,  12, 75));
        add(new VoiceEffectItem(R.string.voice_effect_title_foreigner, R.drawable.voice_effects_icon_16,
                StringUtils.getString(R.string.default_voice), false, false,  34, 45));

    }};
    /**
     * Preset background sounds; each BackgroundItem pairs a title and an icon with a sound file
     * name. The constructor assigns it, so it is already set when initBackgroundEffectsItems
     * clones it.
     */
    public ArrayList<BaseVoiceEffectItem> backgroundItems;

    public FloatViewPresenter(Context context) {
        // Male and female preset lists are built here but not kept
        new ArrayList<BaseVoiceEffectItem>() {{
            add(new VoiceEffectItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1,
                    StringUtils.getString(R.string.default_voice), false, true,  50, 50));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_male_voice,
                    R.drawable.ic_synthesize_02, StringUtils.getString(R.string.default_male), false,  true,1));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_sunshine_boy,
                    R.drawable.ic_synthesize_03, StringUtils.getString(R.string.default_sunshine_male), false, true,2));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_emotional_male_voice,
                    R.drawable.ic_synthesize_04, StringUtils.getString(R.string.default_sunshine_male), true, true,3));
            add(new VoiceEffectItem(R.string.voice_effect_title_young_men, R.drawable.voice_effects_icon_2,
                    StringUtils.getString(R.string.default_voice), true, true,  45, 30));
            add(new VoiceEffectItem(R.string.voice_effect_title_remaining_man, R.drawable.voice_effects_icon_4,
                    StringUtils.getString(R.string.default_voice), false, true,  35, 25));
            add(new VoiceEffectItem(R.string.voice_effect_title_child, R.drawable.voice_effects_icon_5,
                    StringUtils.getString(R.string.default_voice), false, true,  45, 70));
            add(new VoiceEffectItem(R.string.voice_effect_title_old_man, R.drawable.voice_effects_icon_6,
                    StringUtils.getString(R.string.default_voice), false, true,  45, 10));
            add(new VoiceEffectItem(R.string.voice_effect_title_literary_man, R.drawable.voice_effects_icon_3,
                    StringUtils.getString(R.string.default_voice), false, true,  40, 20));
            add(new VoiceEffectItem(R.string.voice_effect_title_uncle,
                    R.drawable.voice_effects_icon_7, StringUtils.getString(R.string.default_voice), false, true, 60, 20));
            add(new VoiceEffectItem(R.string.voice_effect_title_robot, R.drawable.voice_effects_icon_14,
                    StringUtils.getString(R.string.default_voice), false, true,  30, 80));
            add(new VoiceEffectItem(R.string.voice_effect_title_funny, R.drawable.voice_effects_icon_15,
                    StringUtils.getString(R.string.default_voice), false, true,  80,99));
            add(new VoiceEffectItem(R.string.voice_effect_title_ethereal, R.drawable.voice_background_effects_icon_17,
                    StringUtils.getString(R.string.default_voice), false, true,  12, 75));
            add(new VoiceEffectItem(R.string.voice_effect_title_foreigner, R.drawable.voice_effects_icon_16,
                    StringUtils.getString(R.string.default_voice), false, true,  34, 45));
        }};
        new ArrayList<BaseVoiceEffectItem>() {{
            add(new VoiceEffectItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1,
                    StringUtils.getString(R.string.default_voice), false, false,  50, 50));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_ordinary_female_voice,
                    R.drawable.ic_synthesize_01, StringUtils.getString(R.string.default_female), false, false, 0));
            add(new ProfessionVoiceEffectItem(R.string.voice_effect_title_baby_voice,
                    R.drawable.ic_synthesize_05, StringUtils.getString(R.string.default_child), true, false, 4));
            add(new VoiceEffectItem(R.string.voice_effect_title_loli, R.drawable.voice_effects_icon_8,
                    StringUtils.getString(R.string.default_voice), false, false,  40, 90));
            add(new VoiceEffectItem(R.string.voice_effect_title_little_sister, R.drawable.voice_effects_icon_9,
                    StringUtils.getString(R.string.default_voice), false, false,  55, 85));
            add(new VoiceEffectItem(R.string.voice_effect_title_young_women, R.drawable.voice_effects_icon_11,
                    StringUtils.getString(R.string.default_voice), true, false,  45, 75));
            add(new VoiceEffectItem(R.string.voice_effect_title_scum, R.drawable.voice_effects_icon_12,
                    StringUtils.getString(R.string.default_voice), true, false,  40, 65));
            add(new VoiceEffectItem(R.string.voice_effect_title_within_temptation, R.drawable.voice_effects_icon_13,
                    StringUtils.getString(R.string.default_voice), false, false,  35, 55));
            add(new VoiceEffectItem(R.string.voice_effect_title_aunt, R.drawable.voice_effects_icon_10,
                    StringUtils.getString(R.string.default_voice), false, false,  60, 60));
            add(new VoiceEffectItem(R.string.voice_effect_title_robot, R.drawable.voice_effects_icon_14,
                    StringUtils.getString(R.string.default_voice), false, false,  30, 80));
            add(new VoiceEffectItem(R.string.voice_effect_title_funny, R.drawable.voice_effects_icon_15,
                    StringUtils.getString(R.string.default_voice), false, false,  80,99));
            add(new VoiceEffectItem(R.string.voice_effect_title_ethereal, R.drawable.voice_background_effects_icon_17,
                    StringUtils.getString(R.string.default_voice), false, false,  12, 75));
            add(new VoiceEffectItem(R.string.voice_effect_title_foreigner, R.drawable.voice_effects_icon_16,
                    StringUtils.getString(R.string.default_voice), false, false,  34, 45));
        }};
        // The order of this list becomes the order of backgroundEffectItems, because the cloning
        // step copies it element by element.
        backgroundItems = new ArrayList<BaseVoiceEffectItem>() {{
            add(new BackgroundItem(R.string.voice_effect_title_original, R.drawable.voice_effects_icon_1,""));
            add(new BackgroundItem(R.string.voice_background_title_rain, R.drawable.voice_background_effects_icon_2,"下雨.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_thunder, R.drawable.voice_background_effects_icon_3,"打雷.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_gale, R.drawable.voice_background_effects_icon_4,"大风.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_seaside, R.drawable.voice_background_effects_icon_5,"海浪.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_running_water, R.drawable.voice_background_effects_icon_6,"流水.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_train, R.drawable.voice_background_effects_icon_7,"火车.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_construction_site, R.drawable.voice_background_effects_icon_8,"工地.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_subway, R.drawable.voice_background_effects_icon_9,"地铁报站.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_market, R.drawable.voice_background_effects_icon_10,"集市叫卖.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_ambulance, R.drawable.voice_background_effects_icon_11,"救护车.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_sports_car, R.drawable.voice_background_effects_icon_12,"跑车启动.wav"));
            add(new BackgroundItem(R.string.voice_background_title_vehicles_passing_by, R.drawable.voice_background_effects_icon_13,"汽车驶过.wav"));
            add(new BackgroundItem(R.string.voice_background_title_fire_truck, R.drawable.voice_background_effects_icon_14,"消防车.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_terror, R.drawable.voice_background_effects_icon_15,"恐怖.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_scream, R.drawable.voice_background_effects_icon_16,"惨叫.mp3"));
            add(new BackgroundItem(R.string.voice_effect_title_ethereal, R.drawable.voice_background_effects_icon_17,"空灵.mp3"));
            add(new BackgroundItem(R.string.voice_background_title_burning_fire, R.drawable.voice_background_effects_icon_18,"燃火.mp3"));
        }};
    }

    /**
     * Prepares the background list. The first call copies backgroundItems, later calls reuse the
     * same copy, and every call marks the entries whose titles are stored under
     * floatBackground/fbs.
     */
    public void initBackgroundEffectsItems(){
        if(backgroundEffectItems ==null) {
            backgroundEffectItems =deepCloneVoiceItem(backgroundItems);
        }
        // Marking only turns flags on. A copy marked by an earlier call keeps its flag even if its
        // title has since been removed from storage.
        updateSelectedStatus("floatBackground","fbs", backgroundEffectItems);
    }

    /**
     * Follows the same flow as initBackgroundEffectsItems, using the effect presets and the
     * floatEffects/fes set.
     */
    public void initEffectsItems(){
        if(effectItems==null){
            effectItems=deepCloneVoiceItem(defEffectVoiceItems);
        }
        updateSelectedStatus("floatEffects","fes", effectItems);
    }
    /**
     * Returns the cached list itself, not a copy, so changes a caller makes to its items are seen
     * by later calls on this presenter.
     */
    public ArrayList<BaseVoiceEffectItem> getBackgroundEffectItems() {
        return backgroundEffectItems;
    }

    public ArrayList<BaseVoiceEffectItem> getEffectItems() {
        return effectItems;
    }

    /**
     * Sets the float-selected flag on every item in effectItems2 whose title equals the title of a
     * stored entry. For example, stored titles A and C with list A, B, C flag A and C, and B's
     * flag is left as it was. With nothing stored, or an empty stored set, the list is untouched.
     * The nested loops make stored-count times list-count comparisons.
     */
    public final void updateSelectedStatus(String spKey, String key,ArrayList<BaseVoiceEffectItem> effectItems2){
        // The stored selections are read fresh on each call, so the result reflects the latest add
        // or remove.
        ArrayList<BaseVoiceEffectItem> set = getFloatWindowList(spKey,key);
        if (set != null && set.size() > 0) {
            for (BaseVoiceEffectItem baseVoiceEffectItem : set) {
                for (BaseVoiceEffectItem item : effectItems2) {
                    // Titles are compared with equals, so a match depends on the title values and
                    // not on object identity or item type.
                    if (item.getTitle().equals(baseVoiceEffectItem.getTitle())) {
                        item.setFloatSelected(true);
                    }
                }
            }
        }
    }

    /**
     * isPackage is written into the item's professional flag before the item is stored.
     */
    public static void addEffectFloatWindowSet(BaseVoiceEffectItem item,boolean isPackage) {
        addItemToFloatWindowSet(item,"floatEffects","fes",isPackage);
    }

    /**
     * Background items are always stored with the professional flag set to false.
     */
    public static void addBackgroundFloatWindowSet(VoiceEffectItem item) {
        addItemToFloatWindowSet(item,"floatBackground","fbs",false);
    }

    /**
     * Appends one item to the stored set for spKey/key, creating the set when the key has no value
     * yet. The caller's item object is changed first: its professional flag and serial are set on
     * it, and only then is it serialized.
     */
    public static void addItemToFloatWindowSet(BaseVoiceEffectItem item, String spKey, String key,boolean isPackage) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(
                spKey, Context.MODE_PRIVATE);
        Set<String> set = sharedPreferences.getStringSet(
                key, null);
        if (set == null) {
            set = new HashSet<>();
        }
        item.setProfessional(isPackage);
        // The new serial is one more than the current entry count, so an empty store gives 1 and a
        // store with three entries gives 4. Because the remove method renumbers serials 1..n, this
        // places the new item last. Adding an item that is already stored creates a second entry,
        // since the different serial makes its JSON string different.
        item.setSerial(set.size() + 1);
        set.add(GsonUtils.toJson(item));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writing null and applying first removes the key, so the following put counts as a change
        // even when set is the same instance that getStringSet returned and already equals the
        // stored value.
        editor.putStringSet(key, null);
        editor.apply();
        editor.putStringSet(key, set);
        editor.apply();
    }

    public static void removeEffectFloatWindowSet(BaseVoiceEffectItem item) {
        removeItemFromFloatWindowSet(item,"floatEffects","fes");
    }

    public static void removeBackgroundFloatWindowSet(VoiceEffectItem item) {
        removeItemFromFloatWindowSet(item,"floatBackground","fbs");
    }
    /**
     * Rebuilds the stored set without any entry whose title equals the item's title, and renumbers
     * the remaining entries from 1 in their sorted order. For example, stored A(1), B(2), C(3)
     * minus B becomes A(1), C(2). Entries with a null title are dropped as well, because the
     * condition requires a non-null title.
     */
    public static void removeItemFromFloatWindowSet(BaseVoiceEffectItem item, String spKey, String key) {
        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(
                spKey, Context.MODE_PRIVATE);
        Set<String> set = new HashSet<String>();
        ArrayList<BaseVoiceEffectItem> list = new ArrayList<>();
        list=getFloatWindowList(spKey,key);
        // When nothing is stored yet, the method returns without writing, so the key stays absent.
        if(list==null){
            return;
        }
        for(BaseVoiceEffectItem effectItem:list){
            if(effectItem.getTitle()!=null&&!effectItem.getTitle().equals(item.getTitle())){
                // set.size() + 1 counts the entries kept so far, giving serials 1, 2, 3 and so on
                // in the list's ascending serial order.
                effectItem.setSerial(set.size() + 1);
                set.add(GsonUtils.toJson(effectItem));
            }
        }
        // Uses the same clear-then-write sequence as addItemToFloatWindowSet. If every entry was
        // removed, an empty set is stored, and later reads return it as an empty list rather than
        // null.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key, null);
        editor.apply();
        editor.putStringSet(key, set);
        editor.apply();
    }

    public static ArrayList<BaseVoiceEffectItem> getFloatWindowEffectList() {
        return getFloatWindowList("floatEffects","fes");
    }

    public static ArrayList<BaseVoiceEffectItem> getFloatWindowBackgroundList() {
        return getFloatWindowList("floatBackground","fbs");
    }
    /**
     * Reads and decodes the stored set for spKey/key. It returns null when the key has no value,
     * and otherwise a list sorted by ascending serial. Each entry is decoded as
     * BaseVoiceEffectItem, so the returned objects are of that class whichever subclass was
     * serialized.
     */
    public static ArrayList<BaseVoiceEffectItem> getFloatWindowList(String spKey,String key) {
        ArrayList<BaseVoiceEffectItem> list = new ArrayList<>();

        SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(
                spKey, Context.MODE_PRIVATE);
        Set<String> set = sharedPreferences.getStringSet(key, null);
        if (set == null) {
            return null;
        }
        for (String value : set) {
            list.add(GsonUtils.fromJson(value, BaseVoiceEffectItem.class));
        }
        // Set iteration gives no usable order, so sorting by serial restores the order in which
        // items were added. Equal serials compare as 0, and those entries keep their decoded
        // relative order.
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

    /**
     * Returns a new list holding item.clone() for each element, in the same order. An element
     * whose clone throws CloneNotSupportedException is logged and left out, so the copy can be
     * shorter than the input. An empty input gives an empty list.
     */
    public final ArrayList<BaseVoiceEffectItem> deepCloneVoiceItem(ArrayList<BaseVoiceEffectItem> items) {
        ArrayList<BaseVoiceEffectItem> clone = new ArrayList<>();
        for(BaseVoiceEffectItem item : items){
            try {
                clone.add(item.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return clone;
    }
}
