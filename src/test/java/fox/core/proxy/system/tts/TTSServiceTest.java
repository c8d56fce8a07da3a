package fox.core.proxy.system.tts;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import fox.core.Platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** TTSService started with speechText speaks it through SystemTTS and answers the callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TTSServiceTest {

    @Test
    public void speechTextIsSpokenThroughSystemTTS() {
        Application app = RuntimeEnvironment.getApplication();
        Platform.getInstance().setApplication(app);
        SystemTTS.getInstance(app);
        List<String> answers = new ArrayList<>();
        TTSService.mCallback = (code, msg, data) -> answers.add(code + ":" + msg);

        Robolectric.buildService(TTSService.class, new Intent().putExtra("speechText", "{\"content\":\"您的账户到账100元\"}"))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("您的账户到账100元", shadowOf(SystemTTS.getInstance(app).getTextToSpeech()).getLastSpokenText());
        assertEquals("[0:Speech finished]", answers.toString());
    }
}
