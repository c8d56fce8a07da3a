/*
 * Builds a ViewPager whose adapter creates a fresh ImageView for each page. Local paths are
 * decoded on the UI thread, while http(s) addresses are downloaded on a background thread and
 * handed back to the UI thread. The page change listener and the first call after setCurrentItem
 * keep the indicator in step with the visible page. Any tap or long press ends the screen at once,
 * returning RESULT_OK with the page index.
 */
package fox.core.ext.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

import fox.core.R;
import fox.core.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The preview screen: pages through "extra_photos" (files or http addresses) from
 * "extra_current_item", with the "extra_indicator" ("default" dots, "number" or "none"); a tap
 * answers "click_index", a long press "long_click_index".
 */
@Route(path = "/core_ext_image/PhotoPreviewActivity")
public class PhotoPreviewActivity extends BaseActivity {
    private ArrayList<String> photos;
    private String indicatorMode;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        // A missing extra becomes an empty list so getCount and the indicator can run with zero
        // pages instead of failing.
        photos = getIntent().getStringArrayListExtra("extra_photos");
        if (photos == null) {
            photos = new ArrayList<>();
        }
        // May be null; showIndicator treats null like any mode other than "none" or "number", and
        // draws dots.
        indicatorMode = getIntent().getStringExtra("extra_indicator");
        indicator = findViewById(R.id.preview_indicator);
        ViewPager pager = findViewById(R.id.preview_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView view = new ImageView(PhotoPreviewActivity.this);
                load(view, photos.get(position));
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // position is captured per page, so each page answers its own index no
                        // matter which page is showing later.
                        answer("click_index", position);
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        answer("long_click_index", position);
                        // Returning true consumes the long press, so the click listener does not
                        // also fire and return click_index.
                        return true;
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that scroll out of the pager's offscreen range are detached here and
                // rebuilt by instantiateItem when they return.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // The requested index is clamped into range. With 5 photos, 7 becomes min(7, 4) = 4 and -2
        // becomes 0. With no photos, min gives -1 and max lifts it back to 0.
        int current = Math.max(0, Math.min(getIntent().getIntExtra("extra_current_item", 0), photos.size() - 1));
        pager.setCurrentItem(current);
        // Drawn explicitly because the listener may not report the initial selection, for example
        // when the current item stays at 0.
        showIndicator(current);
    }

    /**
     * In "number" mode, position 2 of 5 shows "3/5". In dot mode, position 1 of 3 shows "○●○".
     */
    private void showIndicator(int position) {
        if ("none".equals(indicatorMode)) {
            indicator.setVisibility(View.GONE);
        } else if ("number".equals(indicatorMode)) {
            indicator.setText((position + 1) + "/" + photos.size());
        } else {
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < photos.size(); i++) {
                dots.append(i == position ? '●' : '○');
            }
            indicator.setText(dots);
        }
    }

    private void load(final ImageView view, final String photo) {
        if (!photo.startsWith("http://") && !photo.startsWith("https://")) {
            view.setImageBitmap(BitmapFactory.decodeFile(photo));
            return;
        }
        // Network reads are not allowed on the main thread, so the download runs on its own
        // thread. The bitmap is set back through runOnUiThread because views may only be changed
        // on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try (InputStream in = new URL(photo).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // the page stays empty
                }
            }
        }, "preview").start();
    }

    private void answer(String key, int position) {
        // The result intent carries only the one key, so callers tell a tap from a long press by
        // which extra is present.
        setResult(RESULT_OK, new Intent().putExtra(key, position));
        finish();
    }
}
