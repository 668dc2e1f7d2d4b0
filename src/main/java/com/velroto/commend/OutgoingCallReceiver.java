/*
 * Broadcast receiver that, on each broadcast, asks ActivityManager for up to 40 running tasks and
 * logs the class name of each task's base activity. It also builds one combined detail string for
 * every task and logs it. tasksList is created on first use and is only appended to, so names
 * accumulate if the same instance receives several broadcasts.
 */
package com.velroto.commend;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class OutgoingCallReceiver extends BroadcastReceiver {
	private ArrayList<String> tasksList;
	private ActivityManager activityManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// activityManager must be assigned before getRunningApp_Task, which reads it without a
		// null check.
		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		/* 获得当前正处于运行态的任务列表 */
		getRunningApp_Task();
		
		if (tasksList != null) {
			for (String task : tasksList) {
				Log.e("当前运行的任务名称", task);
			}
		}
	}

	public void getRunningApp_Task() {
		/* 定义任务个数 */
		int top_task_num = 40;
		String task_detail = "";

		if (tasksList == null) {
			tasksList = new ArrayList<String>();
		}

		// task_detail is used only for the combined log line. tasksList receives just the base
		// activity class names.
		List<ActivityManager.RunningTaskInfo> taskList = activityManager
				.getRunningTasks(top_task_num);

		/* 轮询所有任务 */
		for (ActivityManager.RunningTaskInfo task : taskList) {

			task_detail = task_detail + "一个任务信息开始：" + "\n";

			task_detail = task_detail + "当前任务中正处于运行状态的activity数目:"
					+ task.numRunning;
			task_detail = task_detail + "当前任务中的activity数目: "
					+ task.numActivities;

			task_detail = task_detail + "启动当前任务的activity名称:"
					+ task.baseActivity.getClassName();

			tasksList.add(task.baseActivity.getClassName());
		}// end for

		Log.e("当前运行任务列表", task_detail);

	}// end getRunningApp_Task

}
