/*
 * Single-method callback that Promise and ICallbackExecutor invoke with an Arguments holder.
 */
package com.lanrovio.async;

/**
 * 异步回调，参数通过 Arguments 按位置取得。
 */
public interface ICallback {
	void call(Arguments arguments);
}
