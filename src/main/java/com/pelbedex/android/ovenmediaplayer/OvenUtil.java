package com.pelbedex.android.ovenmediaplayer;

import android.os.Process;
import android.os.SystemClock;

import java.io.File;
import java.util.UUID;

/**
 * 엔진 id, cpu 사용률, 폴더 크기
 */
public class OvenUtil
{
	private static long sLastCpu = 0;
	private static long sLastTime = 0;

	/** 인스턴스마다 다른 엔진 id **/
	public static String getUuid()
	{
		return UUID.randomUUID().toString();
	}

	/** 지난 호출 이후 이 프로세스의 cpu 사용률 (%) **/
	public static synchronized float getCpuUsage()
	{
		long cpu = Process.getElapsedCpuTime();
		long now = SystemClock.elapsedRealtime();
		float usage = 0;
		if (sLastTime > 0 && now > sLastTime) {
			usage = (cpu - sLastCpu) * 100f / ((now - sLastTime) * Runtime.getRuntime().availableProcessors());
		}
		sLastCpu = cpu;
		sLastTime = now;
		return usage;
	}

	/** 폴더 아래 파일 크기의 합 (bytes). null 이면 0 **/
	public static long getFolderSize(File dir)
	{
		if (dir == null) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}
}
