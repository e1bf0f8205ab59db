/*
 * Contract between an activity and its ApiTaskFragment: the activity supplies the fragment and
 * receives each task's action id, result and exception.
 */
package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;

/**
 * Implemented by every activity that hosts an ApiTaskFragment.
 */
public interface ApiTaskFragmentListener {

	void onTaskFinished(Integer action, Object result, ApiException e);

	ApiTaskFragment getApiTaskFragment();

}
