package com.calromex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Android URL Scheme接口
 */
public class AndroidURLSchemeActivity extends Activity {

    /**
     * Matched against the URI host, not its path, so a link must carry this value in the host
     * position.
     */
    private final String ACT_URI_OPEN_MAPDETAIL = "mapdetail.do";	//约定用于打开Activity或Fragment的URL路径字符串

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry a "uri" string extra; the host of that URI picks the
        // action.
        Bundle b = getIntent().getExtras();
        String uriString = b.getString("uri");	//获取URI字符串
        Uri uri = Uri.parse(uriString);		//解析URI对象

        //若Host为约定的路径串，则针对该特定路径进行处理
        if (ACT_URI_OPEN_MAPDETAIL.equals(uri.getHost())) {
            //获取URI中需要打开的面板编号
            Long mapId = Long.parseLong(uri.getQueryParameter("parentId"));
            // parentId must parse as a decimal long, or parseLong throws before this call.
            openMapDetail(mapId);
            return;
        }
        // Any other host, or none, opens nothing: close this empty screen.
        finish();
    }

    /**
     * 根据 mapId 直接打开该面板的信息
     *
     * @param mapId 面板 id
     */
    private void openMapDetail(long mapId) {
        Intent intent = new Intent(this, MapDetailActivity.class);

        //附加FLAG_OPEN_MAPPIC标志
        intent.putExtra("FLAG_OPEN_MAPPIC", true);
        Bundle bundle = new Bundle();
        // Stored as a boxed Long under the "mapId" key.
        bundle.putSerializable("mapId", mapId);

        intent.putExtras(bundle);
        startActivity(intent);

        //打开面板后关闭当前界面
        finish();
    }

}
