package com.miverix;

/**
 * Reports a points update: the points on success, or an error text on failure.
 */
public interface JikerUpdatePointsNotifier {

	void JKUpdatePointsSuccess(int points);
	void JKUpdatePointsFailed(String error);
}
