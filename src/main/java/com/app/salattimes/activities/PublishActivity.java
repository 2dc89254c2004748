package com.app.salattimes.activities;

import android.content.Context;

/**
 * Callbacks of a screen that publishes the results of a task
 * @param <T> the type of the published results
 */
public interface PublishActivity<T> {
	
	public void hideProgressBar();
	
	/**
	 * Receives the task's results; the varargs array may be empty.
	 */
	public void publish(final T... result);
	 
	public void error(final Exception e);
	
	public Context getAppContext();
	
	public void showProgressBar();
	
}
