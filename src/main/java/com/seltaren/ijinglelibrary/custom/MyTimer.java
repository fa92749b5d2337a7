/*
 * Timer that remembers whether it has been cancelled. cancel sets the flag before stopping the
 * timer, and each scheduling method clears it after the task is accepted.
 */
package com.seltaren.ijinglelibrary.custom;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyTimer extends Timer {

	boolean isCanceled = false;

	public MyTimer() {
		super();
	}

	public MyTimer(String name) {
		super(name);
	}

	public MyTimer(String name, boolean isDaemon) {
		super(name, isDaemon);
	}

	public MyTimer(boolean isDaemon) {
		super(isDaemon);
	}

	@Override
	public void cancel() {
		// Set before the timer stops, so isCanceled is true as soon as cancel starts.
		isCanceled = true;
		super.cancel();
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public void schedule(TimerTask task, Date when) {
		// onStart runs only if scheduling succeeds; a cancelled java.util.Timer rejects new tasks
		// with IllegalStateException, so the flag stays true.
		super.schedule(task, when);
		onStart();
	}

	@Override
	public void schedule(TimerTask task, long delay) {
		super.schedule(task, delay);
		onStart();
	}

	@Override
	public void scheduleAtFixedRate(TimerTask task, Date when, long period) {
		super.scheduleAtFixedRate(task, when, period);
		onStart();
	}

	@Override
	public void schedule(TimerTask task, long delay, long period) {
		super.schedule(task, delay, period);
		onStart();
	}

	@Override
	public void schedule(TimerTask task, Date firstTime, long period) {
		super.schedule(task, firstTime, period);
		onStart();
	}

	@Override
	public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		super.scheduleAtFixedRate(task, delay, period);
		onStart();
	}

	/**
	 * Clears the flag; all six scheduling methods call it after handing the task to Timer.
	 */
	private void onStart() {
		isCanceled = false;
	}
}
