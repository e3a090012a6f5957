/*
 * Holds the one-time outcome of an async task and dispatches callbacks through the given
 * ICallbackExecutor. Registration and settling share the instance lock. While pending, done, fail
 * and always only queue callbacks. settle records the state and arguments once, hands the matching
 * list and then the always list to the executor, and empties all three lists. After that, add
 * dispatches a matching new callback at once with the stored arguments.
 */
package com.lanrovio.async;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步任务的结果：resolve 后执行 done 回调，reject 后执行 fail 回调，两种情况都再执行 always 回调。
 * 回调按登记顺序经 ICallbackExecutor 执行；结果已知后再登记的回调也会执行。
 */
public class Promise implements IPromise {

	private final ICallbackExecutor executor;

	private State state = State.PENDING;

	private Arguments arguments;

	private final List<ICallback> doneCallbacks = new ArrayList<ICallback>();

	private final List<ICallback> failCallbacks = new ArrayList<ICallback>();

	private final List<ICallback> alwaysCallbacks = new ArrayList<ICallback>();

	public Promise(ICallbackExecutor executor) {
		this.executor = executor;
	}

	@Override
	public synchronized IPromise done(ICallback callback) {
		return add(doneCallbacks, State.RESOLVED, callback);
	}

	@Override
	public synchronized IPromise fail(ICallback callback) {
		return add(failCallbacks, State.REJECTED, callback);
	}

	@Override
	public synchronized IPromise always(ICallback callback) {
		// Passing the current state makes runsOn equal state once the promise is settled, so a
		// late always callback runs on either outcome.
		return add(alwaysCallbacks, state, callback);
	}

	public void resolve(Object... values) {
		settle(State.RESOLVED, doneCallbacks, new Arguments(values));
	}

	public void reject(Object... values) {
		settle(State.REJECTED, failCallbacks, new Arguments(values));
	}

	public synchronized State getState() {
		return state;
	}

	private IPromise add(List<ICallback> callbacks, State runsOn, ICallback callback) {
		if (state == State.PENDING) {
			callbacks.add(callback);
		} else if (state == runsOn) {
			executor.execute(callback, arguments);
		}
		return this;
	}

	/**
	 * Runs under the lock, so a callback added meanwhile is queued after these.
	 */
	private synchronized void settle(State newState, List<ICallback> callbacks, Arguments args) {
		// Only the first resolve or reject takes effect; later calls are ignored.
		if (state != State.PENDING) {
			return;
		}
		state = newState;
		arguments = args;
		for (ICallback callback : callbacks) {
			executor.execute(callback, args);
		}
		for (ICallback callback : alwaysCallbacks) {
			executor.execute(callback, args);
		}
		doneCallbacks.clear();
		failCallbacks.clear();
		alwaysCallbacks.clear();
	}

}
