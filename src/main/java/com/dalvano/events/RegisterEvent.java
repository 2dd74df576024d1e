/*
 * Event object carrying a registration result message; the message is set once in the constructor
 * and only read afterwards.
 */
package com.dalvano.events;

/** EventBus的事件类：返回注册结果 */
public class RegisterEvent {
    private String resultMSg;

    public RegisterEvent(String result) {
        resultMSg = result;
    }

    public String getResultMSg() {
        return resultMSg;
    }
}
