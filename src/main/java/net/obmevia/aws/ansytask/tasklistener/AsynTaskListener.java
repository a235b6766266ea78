package net.obmevia.aws.ansytask.tasklistener;

/**
 * Result callbacks of the server-call tasks. tag is the task's TAG.
 */
public interface AsynTaskListener {
	void taskSuccess(Object tag, Object result);

	void taskFail(Object tag);

	void taskOtherProblem(Object tag, Object result);
}
