/*
 * Callback contract: one success signal and one failure signal carrying an integer code.
 */
package fox.core.proxy.system.tts;

public interface TTS {

    void onSuccess();

    void onFailed(int code);
}
