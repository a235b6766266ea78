package net.obmevia.aws.ansytask.tasklistener;

/**
 * Outcome of a home-box connection attempt.
 */
public interface HomeLoginCallbackListener {
	void homeLoginSuccess(Object result, int successType);

	void homeLoginError(int error);
}
