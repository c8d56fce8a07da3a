/*
 * Extension properties that look up views in the web activity's layout by id. Nothing is cached,
 * so every read calls findViewById again.
 */
package kotlinx.android.synthetic.main.activity_web_xwft

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import com.elvotix.yhb.R
import com.elvotix.yhb.jsbridge.BridgeWebView
import com.elvotix.yhb.widget.DragFloatMediaButton

// Views of activity_web_xwft by id, as the synthetic import names them.
val Activity.xwft_web_view: BridgeWebView get() = findViewById(R.id.xwft_web_view)
/**
 * The camera overlay has its own bridge web view, separate from xwft_web_view.
 */
val Activity.xwft_camera_web_view: BridgeWebView get() = findViewById(R.id.xwft_camera_web_view)
val Activity.xwft_camera_layout: FrameLayout get() = findViewById(R.id.xwft_camera_layout)
val Activity.xwft_camera_view_content: FrameLayout get() = findViewById(R.id.xwft_camera_view_content)
val Activity.media_button: DragFloatMediaButton get() = findViewById(R.id.media_button)
val Activity.xwft_iv_close_video: ImageView get() = findViewById(R.id.xwft_iv_close_video)
val Activity.fl_video: FrameLayout get() = findViewById(R.id.fl_video)
