/*
 * Integer codes for the device's registration and remote-kill states, consecutive from 100 to 103.
 */
package com.valtanor.common;

public class SystemState {
    public static final int UNREGISTER = 100;      // 未注册
    public static final int REGISTER = UNREGISTER + 1;      // 已注册
    public static final int REMOTE_KILL_REVIVE = REGISTER + 1;      // 远程遥毙苏醒
    public static final int REMOTE_KILL_DESTROY = REMOTE_KILL_REVIVE + 1;      // 远程遥毙销毁
}
