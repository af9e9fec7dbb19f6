package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.TaskModel;

import java.util.Comparator;

/**
 * Orders the kinds of pending task: those with the most tasks first, then by form id.
 */
public class TaskListSort implements Comparator<TaskModel> {
	@Override
	public int compare(TaskModel arg0, TaskModel arg1) {
		if (arg0.getCount() != arg1.getCount()) {
			return arg0.getCount() > arg1.getCount() ? -1 : 1;
		}
		return arg0.getId() < arg1.getId() ? -1 : (arg0.getId() == arg1.getId() ? 0 : 1);
	}
}
