/*
 * Registers callbacks by outcome, and each method returns an IPromise so the calls can be chained.
 */
package com.lanrovio.async;

public interface IPromise {
	IPromise done(ICallback callback);

	IPromise fail(ICallback callback);

	IPromise always(ICallback callback);
}
