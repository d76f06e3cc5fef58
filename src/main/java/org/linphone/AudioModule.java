/*
 * Holds one process-wide flag, true by default, that other code reads and sets through static
 * accessors.
 */
package org.linphone;

/**
 *@ClassName: AudioModule
 *@Description:  对于语音是否传输的局部变量进行扩充
 **/
public class AudioModule {
    public static boolean sOpen=true;

    public AudioModule() {
    }

    public static boolean issOpen() {
        return sOpen;
    }

    public static void setsOpen(boolean sOpen) {
        AudioModule.sOpen = sOpen;
    }
}
