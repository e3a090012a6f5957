/*
 * Keeps one static registry of listeners keyed by int; register replaces any listener already
 * under the same key. perform calls click with the same Business on every registered listener, in
 * HashMap iteration order rather than registration order.
 */
package com.draneza.merchant.app;

import com.draneza.merchant.entity.Business;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 点击事件的生命周期如下：
 * 1.注册具体实现的监听。
 * 2.通过perform执行所有已注册的监听
 */
public abstract class BizSwitchListener {
    private static Map<Integer, BizSwitchListener> listeners = new HashMap<Integer, BizSwitchListener>(2);

    public static void register(int key, BizSwitchListener l) {
        listeners.put(key, l);
    }

    public static void perform(Business b) {
        for (BizSwitchListener l : listeners.values()) {
            l.click(b);
        }
    }

    public abstract void click(Business b);

    public static boolean isEmpty() {
        return listeners.isEmpty();
    }
}
