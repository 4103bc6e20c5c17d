// Stand-in for the Baidu TTS SDK (not served by Maven Central): the engine modes.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
