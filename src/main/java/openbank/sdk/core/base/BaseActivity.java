/*
 * Fixes the setup order for subclasses: onCreate sets the layout, then calls initParams, initView
 * and initData in turn, so the views exist before initView runs.
 */
package openbank.sdk.core.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * SDK页面基类：设置布局后依次调用 initParams、initView、initData
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId must return an Integer layout id, because any other object fails this cast.
        setContentView((Integer) getLayoutId());
        initParams();
        initView();
        initData();
    }

    /**
     * 获取资源文件布局
     */
    public abstract Object getLayoutId();

    public abstract void initParams();

    public abstract void initView();

    public abstract void initData();
}
