/*
 * Preloads seven raw sound effects into one SoundPool and plays them by index for the game. setMr,
 * called from BelnoLin.onCreate, stores the activity and runs init, which must happen before
 * playSound; the loaded sample ids are kept in music0 to music6.
 */
package com.BelnoLin.FreeDream;

import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManage {
	public static SoundPool sp;
	public static int music0, music1, music2, music3, music4, music5, music6;// 定义一个整型用load（）；来设置suond id

	public static BelnoLin mr;

	public static void setMr(BelnoLin x) {
		mr = x;
		init();
	}

	public static void init() 
	{
		sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 5); // 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		music0 = sp.load(mr, R.raw.buster, 1); // 把你的声音文件放到res/raw里，第2个参数即为资源文件，第3个为音乐的优先级
		music1 = sp.load(mr, R.raw.chibang, 1);
		music2 = sp.load(mr, R.raw.copter, 1);
		music3 = sp.load(mr, R.raw.feidie, 1);
		music4 = sp.load(mr, R.raw.lighting, 1);
		music5 = sp.load(mr, R.raw.rock, 1);
		music6 = sp.load(mr, R.raw.space, 1);

	}

	/**
	 * Index 0 to 6 picks a sample and plays it once at 0.7 volume on both channels at normal rate;
	 * indices 1 and 2 use priority 2, the rest use 1, and any other index plays nothing.
	 */
	public static void playSound(int x) {
		switch (x) {
		case 0:
			sp.play(music0, 0.7f, 0.7f, 1, 0, 1f);
			break;
		case 1:
			sp.play(music1, 0.7f, 0.7f, 2, 0, 1f);
			break;
		case 2:
			sp.play(music2, 0.7f, 0.7f, 2, 0, 1f);
			break;
		case 3:
			sp.play(music3, 0.7f, 0.7f, 1, 0, 1f);
			break;
		case 4:
			sp.play(music4, 0.7f, 0.7f, 1, 0, 1f);
			break;
		case 5:
			sp.play(music5, 0.7f, 0.7f, 1, 0, 1f);
			break;
		case 6:
			sp.play(music6, 0.7f, 0.7f, 1, 0, 1f);
			break;
		default:
			break;
		}
	}

}
