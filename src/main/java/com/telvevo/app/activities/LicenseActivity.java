/*
 * Shows a fixed license text as an expandable list, with each title as a group and the matching
 * content array as its children, and opens every group on creation. Leaving by back press or
 * through returnResult finishes the activity with result code 4 and a "have_read_license" extra.
 * That extra carries whatever haveReadLicense holds at that moment. A scroll listener built with
 * the activity watches the list, and a toolbar listener built the same way handles navigation.
 */
package com.telvevo.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import lib.clean.app.adapter.LicenseExpandAdapter;
import com.telvevo.app.app.BaseActivity;
import lib.clean.app.listener.ExpandScrollListener;
import lib.clean.app.listener.ToolbarBackListener;

import com.telvevo.app.R;

public class LicenseActivity extends BaseActivity {

    public Toolbar toolbar;
    public ExpandableListView expandList;

    /**
     * Starts false; both exit paths copy its current value into the result, and nothing in this
     * class assigns it afterwards.
     */
    public boolean haveReadLicense = false;

    /**
     * Parallel to licenseContents: title i heads group i, so both arrays must keep the same
     * length, nine entries each.
     */
    public String[] licenseTitles = {
            "许可范围", "权限声明", "云端服务", "权利声明", "免责范围",
            "费用相关", "维护相关", "信息保护", "修订日期"
    };
    /**
     * Each inner array holds the child rows of one group; lengths vary from one row up to five
     * rows.
     */
    public String[][] licenseContents = {
            {
                    "用户可以非商业性、无限制数量地下载、复制、分发、安装及使用本软件"
            }, {
                "获取网络状态，主要是检测是否连接网络\n获取其他数据、同步云端垃圾引擎等\n删除文件和访问目录"
            }, {
                "服务器可能因为技术原因而无法服务，我们保证不泄露您的个人隐私，传输过程中只加密部分重要数据，包括：",
                "云端垃圾引擎传输的数据",
                "一个账号一般对应一部设备，若该手机恢复出厂而您已经激活了高级账号的将会失效。此时您需要手动恢复，若无法恢复请联系开发者",
                "若您同意则将会注册您的设备ID，只涉及安卓唯一的 ID 码，并非串号",
                "软件将会适当在软件启动后上传您的 历史清理数据"
            }, {
                "开发者拥有本软件的所有权和知识产权等全部权利\n请您在使用本软件前，务必确定您使用的是从正规渠道取得的\n若您使用修改版本造成的数据损失，故障及其他问题，我们不承担任何责任\n若您发现修改版本，您也通过邮箱向我们举报\n在未取得开发者授权的情况下，禁止",
                "反向工程\n反向编译\n反向汇编\n未经作者的允许修改本应用\n盗用本软件的图片\n二次具有商业的分发"
            }, {
                "在发布本软件或软件更新之前，开发者已对应用进行了测试",
                "但由于移动设备系统的多样性，不能保证本软件会兼容所有用户的移动设备，也无法保证用户在使用本软件过程中，不会出现故障",
                "因此使用本软件及相关服务所存在的风险和一切后果将完全由其自己承担"
            }, {
                "软件中包含付费项目，您可以通过购买高级版来解除功能限制",
                "您需要自行负担使用本软件过程中产生的其他相关费用，如移动通讯提供商收取的费用",
                "本软件的付费价格由开发者决定，如有疑问可以申请退款，但仅限7天之内",
                "如果您的购买不生效，可能是支付系统故障，也可以联系开发者进行处理"
            }, {
                "服务器在被启用维护模式下，软件的很多功能会停止工作，但支付系统仍然正常"
            }, {
                "我们已经尽量精简权限，所有被上传到服务器的设备ID都会被严格保护\n我们承诺不会公开您的设备ID，您也不要在社区公布您的设备ID，以免造成纠纷"
            }, {
                "2020 年 02 月 28 日"
            }
    };

    /**
     * Set during construction to the activity itself, and used wherever a Context is passed.
     */
    public Context context = LicenseActivity.this;

    //带上是否已阅读许可的结果并关闭界面
    public static void returnResult(LicenseActivity activity) {
        // Builds the same result as onBackPressed, so a caller holding the activity gets an
        // identical exit.
        Intent intent = new Intent();
        intent.putExtra("have_read_license", activity.haveReadLicense);
        // The launching activity receives code 4 in onActivityResult; both exit paths must keep
        // this code and the extra key in step.
        activity.setResult(4, intent);
        activity.finish();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior, which would finish with a cancelled result, so the
        // read flag is always returned.
        Intent intent = new Intent();
        intent.putExtra("have_read_license", haveReadLicense);
        setResult(4, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //使用浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        setTheme(R.style.AppTheme_White);
        setStatusBar(R.color.colorWhiteDark);

        setContentView(R.layout.activity_license);

        toolbar = findViewById(R.id.activity_fragment_toolbar);
        expandList = findViewById(R.id.activity_license_expand_list);

        context.getSharedPreferences(
                "com.telvevo.app_preferences", Context.MODE_PRIVATE
        );

        //ToolbarBack 上个界面
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(BaseActivity.str(context, R.string.activity_license));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(
                new ToolbarBackListener(LicenseActivity.this)
        );

        //注册展开适配器
        LicenseExpandAdapter adapter = new LicenseExpandAdapter(context, licenseTitles, licenseContents);
        //设置展开适配器
        expandList.setAdapter(adapter);
        //默认设置全部展开
        for (int i = 0; i < licenseTitles.length; i ++) {
            expandList.expandGroup(i);
        }
        //设置分隔线为 null
        expandList.setDivider(null);
        //设置滚动监听器
        expandList.setOnScrollListener(new ExpandScrollListener(LicenseActivity.this));


    }
}
