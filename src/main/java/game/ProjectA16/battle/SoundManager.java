/*
 * Owns the game's audio and its saved progress. Short effects are loaded once into a sound pool
 * under keys 1 to 58 and played at the music-stream volume. A single looping MediaPlayer carries
 * background music; it is created by prepareMusic, started and paused while music is enabled, and
 * released by stopMusic. A private preferences file holds menu progress: loadData copies the saved
 * values into a MenuManager, and saveData writes the same keys back in one commit.
 */
package game.ProjectA16.battle;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public final class SoundManager {
    /**
     * Replaced by a fresh editor at the start of each saveData call.
     */
    SharedPreferences.Editor editor;
    /**
     * Set to 1 by prepareMusic and back to 0 by stopMusic; nothing else in this class changes it.
     */
    public byte state;
    public SoundPool soundPool;
    /**
     * Maps the game's sound keys 1–58 to the sample ids returned by SoundPool.load. The map is a
     * raw type, so values come back as Object and playSound casts them.
     */
    HashMap soundIds;
    /**
     * Static, so one switch covers every SoundManager. When false, effects, music start and pause
     * do nothing, but stopMusic still releases the player.
     */
    public static boolean musicEnabled = true;
    public SharedPreferences prefs;
    /**
     * The single background-music player. It is null until prepareMusic succeeds and becomes null
     * again after stopMusic.
     */
    public MediaPlayer player;
    
    public SoundManager() {
        // _Project.appContext must be set before construction. Mode 0 is the private mode, and
        // this file is the key space that loadData and saveData share.
        prefs = _Project.appContext.getSharedPreferences("RMSALWAYS", 0);
    }
    public final void loadSounds() {
        // The pool and map are built only on the first call, so repeated calls never load the
        // sounds twice. The loads run in the background after this returns.
        if (soundPool == null) {
            // Allows up to 20 simultaneous streams on stream type 3, the music stream, which is
            // the same stream whose volume playSound reads.
            soundPool = new SoundPool(20, 3, 0);
            soundIds = new HashMap();
            // Keys run consecutively from 1. Callers of playSound pass these keys, not the pool's
            // own sample ids.
            soundIds.put(1, soundPool.load(_Project.appContext, R.raw.kaishi, 1));
            soundIds.put(2, soundPool.load(_Project.appContext, R.raw.dazhonganniu, 1));
            soundIds.put(3, soundPool.load(_Project.appContext, R.raw.mofabang, 1));
            soundIds.put(4, soundPool.load(_Project.appContext, R.raw.effcet_ui_xiaohaotili, -1));
            soundIds.put(5, soundPool.load(_Project.appContext, R.raw.effcet_vo_chonga, 1));
            soundIds.put(6, soundPool.load(_Project.appContext, R.raw.go, 1));
            soundIds.put(7, soundPool.load(_Project.appContext, R.raw.daojishi, 1));
            soundIds.put(8, soundPool.load(_Project.appContext, R.raw.beichi, 1));
            soundIds.put(9, soundPool.load(_Project.appContext, R.raw.dianjijinbi, 1));
            soundIds.put(10, soundPool.load(_Project.appContext, R.raw.towerselect, 1));
            soundIds.put(11, soundPool.load(_Project.appContext, R.raw.towerdeselect, 1));
            soundIds.put(12, soundPool.load(_Project.appContext, R.raw.towerbulid, 1));
            soundIds.put(13, soundPool.load(_Project.appContext, R.raw.selectfault, 1));
            soundIds.put(14, soundPool.load(_Project.appContext, R.raw.effcet_sfx_yujing, 1));
            soundIds.put(15, soundPool.load(_Project.appContext, R.raw.towerupdata, 1));
            soundIds.put(16, soundPool.load(_Project.appContext, R.raw.win, 1));
            soundIds.put(17, soundPool.load(_Project.appContext, R.raw.lose, 1));
            soundIds.put(18, soundPool.load(_Project.appContext, R.raw.mc, 1));
            soundIds.put(19, soundPool.load(_Project.appContext, R.raw.ui_unlock, 1));
            soundIds.put(20, soundPool.load(_Project.appContext, R.raw.bottle, 1));
            soundIds.put(21, soundPool.load(_Project.appContext, R.raw.shit, 1));
            soundIds.put(22, soundPool.load(_Project.appContext, R.raw.fan, 1));
            soundIds.put(23, soundPool.load(_Project.appContext, R.raw.star, -1));
            soundIds.put(24, soundPool.load(_Project.appContext, R.raw.snow, 1));
            soundIds.put(25, soundPool.load(_Project.appContext, R.raw.mushroom, 1));
            soundIds.put(26, soundPool.load(_Project.appContext, R.raw.effcet_sfx_genzongdandakai, 1));
            soundIds.put(27, soundPool.load(_Project.appContext, R.raw.arrow, 1));
            soundIds.put(28, soundPool.load(_Project.appContext, R.raw.plane, 1));
            soundIds.put(29, soundPool.load(_Project.appContext, R.raw.sound_enemypuffdead, 1));
            soundIds.put(30, soundPool.load(_Project.appContext, R.raw.dianji, 1));
            soundIds.put(31, soundPool.load(_Project.appContext, R.raw.firebottle, 1));
            soundIds.put(32, soundPool.load(_Project.appContext, R.raw.d01, 1));
            soundIds.put(33, soundPool.load(_Project.appContext, R.raw.d02, 1));
            soundIds.put(34, soundPool.load(_Project.appContext, R.raw.d03, 1));
            soundIds.put(35, soundPool.load(_Project.appContext, R.raw.d04, -1));
            soundIds.put(36, soundPool.load(_Project.appContext, R.raw.d05, 1));
            soundIds.put(37, soundPool.load(_Project.appContext, R.raw.d06, 1));
            soundIds.put(38, soundPool.load(_Project.appContext, R.raw.d07, 1));
            soundIds.put(39, soundPool.load(_Project.appContext, R.raw.d08, 1));
            soundIds.put(40, soundPool.load(_Project.appContext, R.raw.d09, 1));
            soundIds.put(41, soundPool.load(_Project.appContext, R.raw.d10, 1));
            soundIds.put(42, soundPool.load(_Project.appContext, R.raw.d11, 1));
            soundIds.put(43, soundPool.load(_Project.appContext, R.raw.d12, 1));
            soundIds.put(44, soundPool.load(_Project.appContext, R.raw.d13, 1));
            soundIds.put(45, soundPool.load(_Project.appContext, R.raw.d14, 1));
            soundIds.put(46, soundPool.load(_Project.appContext, R.raw.d15, 1));
            soundIds.put(47, soundPool.load(_Project.appContext, R.raw.d16, 1));
            soundIds.put(48, soundPool.load(_Project.appContext, R.raw.d17, 1));
            soundIds.put(49, soundPool.load(_Project.appContext, R.raw.d18, 1));
            soundIds.put(50, soundPool.load(_Project.appContext, R.raw.d19, 1));
            soundIds.put(51, soundPool.load(_Project.appContext, R.raw.d20, 1));
            soundIds.put(52, soundPool.load(_Project.appContext, R.raw.d21, 1));
            soundIds.put(53, soundPool.load(_Project.appContext, R.raw.d22, 1));
            soundIds.put(54, soundPool.load(_Project.appContext, R.raw.d23, -1));
            soundIds.put(55, soundPool.load(_Project.appContext, R.raw.d24, 1));
            soundIds.put(56, soundPool.load(_Project.appContext, R.raw.d25, 1));
            soundIds.put(57, soundPool.load(_Project.appContext, R.raw.carbuild, 1));
            soundIds.put(58, soundPool.load(_Project.appContext, R.raw.clip, 1));
        }
    }
    /**
     * Only m == 1 pauses; any other value is ignored. Exceptions, such as an IllegalStateException
     * when the player is in the wrong state, are printed rather than rethrown.
     */
    public final void pauseMusic(byte m) {
        switch (m) {
            case 1:
                try {
                    if (musicEnabled && player != null) player.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Only m == 1 loads; other values leave command untouched. Missing keys fall back to 0 or
     * false, so a fresh install yields zeroed counters, with every stage locked except the first.
     */
    public final void loadData(byte m, MenuManager command) {
        switch (m) {
            case 1:
                // Exactly five score slots are read, so scores needs at least five entries.
                for (int i = 0; i < 5; ++i) command.scores[i] = prefs.getInt("score" + i, 0);
                command.keyRepeat = prefs.getInt("商品魔棒", 0);
                command.keyDelay = prefs.getInt("商品全屏杀", 0);
                command.pressCount = prefs.getInt("商品随机建塔", 0);
                command.pressTotal = prefs.getInt("商品金币", 0);
                command.lastKey = prefs.getInt("商品升满级", 0);
                command.menuIndex = prefs.getInt("商品加血", 0);
                command.rewardYear = prefs.getInt("记录年", 0);
                command.rewardMonth = prefs.getInt("记录月", 0);
                command.rewardDay = prefs.getInt("记录日", 0);
                command.rewardDays = prefs.getInt("奖励领取天数", 0);
                // Each element has its own key, suffixed with its index, so the array's current
                // length decides how many keys are read. For example, length 3 reads the suffixes
                // 0, 1 and 2.
                for (int i = 0; i < command.levelStars.length; ++i) command.levelStars[i] = prefs.getInt("星星个数" + i, 0);
                // the first stage is unlocked by default
                for (int i = 0; i < command.levelUnlocked.length; ++i) {
                    if (i == 0) command.levelUnlocked[i] = prefs.getBoolean("小关卡" + i, true);
                    else command.levelUnlocked[i] = prefs.getBoolean("小关卡" + i, false);
                }
                for (int i = 0; i < command.flagsCleared.length; ++i) command.flagsCleared[i] = prefs.getBoolean("小关卡奖杯" + i, false);
                // saveData writes each of these boolean keys from the same field, so a load after
                // a save restores the same flags.
                command.musicOn = prefs.getBoolean("已付费", false);
                command.mapHintDone = prefs.getBoolean("手判断", false);
                command.allCleared = prefs.getBoolean("已通关", false);
                command.helpShown = prefs.getBoolean("召唤灵力", false);
                command.aboutShown = prefs.getBoolean("多多益善", false);
                command.buyAsked = prefs.getBoolean("随机建塔3级", false);
                command.exitAsked = prefs.getBoolean("血条20", false);
                break;
        }
    }
    /**
     * state is set to 1 before any attempt, so it reads 1 even if creation fails. An existing
     * player is kept, so a different restId has no effect until stopMusic releases the current
     * one.
     */
    public final void prepareMusic(int restId) {
        state = 1;
        try {
            if (player == null) {
                // MediaPlayer.create returns null when it cannot open the resource. setLooping
                // then throws, the catch prints the error, and player stays null, so play and
                // pause skip it.
                player = MediaPlayer.create(_Project.appContext, restId);
                // Looping makes the track repeat until it is paused or released.
                player.setLooping(true);
            }        
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    public final void saveData(MenuManager bc) {
        // All changes below are staged on this editor and take effect only at commit.
        editor = prefs.edit();
        // Writes exactly five scores, the same count that loadData reads.
        for (int i = 0; i < 5; ++i) editor.putInt("score" + i, bc.scores[i]);
        editor.putInt("商品魔棒", bc.keyRepeat);
        editor.putInt("商品全屏杀", bc.keyDelay);
        editor.putInt("商品随机建塔", bc.pressCount);
        editor.putInt("商品金币", bc.pressTotal);
        editor.putInt("商品升满级", bc.lastKey);
        editor.putInt("商品加血", bc.menuIndex);
        editor.putInt("记录年", bc.rewardYear);
        editor.putInt("记录月", bc.rewardMonth);
        editor.putInt("记录日", bc.rewardDay);
        editor.putInt("记录日", bc.rewardDay);
        editor.putInt("奖励领取天数", bc.rewardDays);
        // Array lengths come from bc. If an array is shorter than in an earlier save, keys for the
        // higher indexes are left in the file unchanged.
        for (int i = 0; i < bc.levelStars.length; ++i) editor.putInt("星星个数" + i, bc.levelStars[i]);
        for (int i = 0; i < bc.levelUnlocked.length; ++i) editor.putBoolean("小关卡" + i, bc.levelUnlocked[i]);
        for (int i = 0; i < bc.flagsCleared.length; ++i) editor.putBoolean("小关卡奖杯" + i, bc.flagsCleared[i]);
        editor.putBoolean("已付费", bc.musicOn);
        editor.putBoolean("手判断", bc.mapHintDone);
        editor.putBoolean("已通关", bc.allCleared);
        editor.putBoolean("召唤灵力", bc.helpShown);
        editor.putBoolean("多多益善", bc.aboutShown);
        editor.putBoolean("随机建塔3级", bc.buyAsked);
        editor.putBoolean("血条20", bc.exitAsked);
        // commit writes to disk on the calling thread before returning.
        editor.commit();
    } 
    public final void playMusic() {
        // Starts or resumes the looping track. It does nothing before prepareMusic or after
        // stopMusic, because player is null then.
        if (musicEnabled && player != null) player.start();
    }
    /**
     * loadSounds must run first, or soundPool is null. A key with no entry makes the map return
     * null, and unboxing that null throws a NullPointerException.
     */
    public final void playSound(int soundId) {
        if (musicEnabled) {
            // play at the current music stream volume
            AudioManager audio = (AudioManager) _Project.instance.getSystemService("audio");
            // The cast before dividing keeps the fraction: volume 9 of max 15 gives 0.6, where
            // integer division would give 0.
            float v = (float) audio.getStreamVolume(3) / audio.getStreamMaxVolume(3);
            // Uses the same volume on both sides, priority 1, loop 0 so the sound plays once, and
            // normal rate 1.0.
            soundPool.play((Integer)soundIds.get(soundId), v, v, 1, 0, 1.0f);
        }
    }
    public final void stopMusic() {
        if (player != null) {
            // Releasing frees the player. Nulling the field lets the next prepareMusic build a new
            // player and makes playMusic and pauseMusic skip until then.
            player.release();
            player = null;
        }
        // Reset even when no player existed.
        state = 0;
    }
}
